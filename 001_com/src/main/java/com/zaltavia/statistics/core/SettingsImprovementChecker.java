/*
 * Reads the user-experience option from a system settings class found by reflection. 0 maps to
 * false and 1 maps to true. Any other value, a missing setting that returns the -1 default, or any
 * reflection failure ends in a RuntimeException, which checkImprovementState turns into false.
 */
package com.zaltavia.statistics.core;

import android.content.ContentResolver;
import android.content.Context;

import com.zaltavia.statistics.util.LogUtils;

import java.lang.reflect.Method;

public class SettingsImprovementChecker extends ImprovementChecker {

    private static final String TAG = SettingsImprovementChecker.class.getSimpleName();

    public SettingsImprovementChecker(Context context) {
        super(context);
    }

    /**
     * Probes the setting by performing a full read. Any exception means unreadable, whatever state
     * is read.
     */
    public boolean isSettingsReadable() {
        try {
            this.readImprovementState();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean readImprovementState() {
        try {
            Class<?> cls = Class.forName("amigo.provider.AmigoSettings");
            Class[] getIntParam = {ContentResolver.class, String.class,
                    int.class};
            Method method = cls.getMethod("getInt", getIntParam);
            // getInt is static, so the receiver passed to invoke is ignored.
            int state = (Integer) (method.invoke(cls,
                    context.getContentResolver(),
                    "user_experience", -1));
            if (state == 0) {
                return false;
            } else if (state == 1) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "getImprovementStateFromSetting() " + e.toString());
        }
        throw new RuntimeException("can not get state from setting");
    }

}
