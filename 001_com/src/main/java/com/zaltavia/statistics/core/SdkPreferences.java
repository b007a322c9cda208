/*
 * Process-wide wrapper over a private SharedPreferences file holding the SDK's persisted state.
 * That state covers the daily upload byte count, last upload time, session interval and first-init
 * marker. getInstance creates the single instance lazily, keeping the preferences of the first
 * context it receives. Every setter shares one Editor and commits synchronously.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.LogUtils;

/**
 * define the shared preference data used by the statistics sdk.
 */
public class SdkPreferences {

    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private static volatile SdkPreferences instance = null;

    private SdkPreferences(Context context) {
        this.prefs = context.getSharedPreferences(
                "zaltavia_sdk_pre", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Synchronized with a second null check, so concurrent first calls create only one instance.
     * The unsynchronized check in getInstance is the fast path once the instance exists.
     */
    private synchronized static void createInstance(Context context) {
        if (instance == null) {
            instance = new SdkPreferences(context);
        }
    }

    public static SdkPreferences getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    /**
     * get the day's uploaded bytes
     */
    public int getUploadedBytesToday() {
        int sizeInByte = 0;
        long lastUploadTime = prefs.getLong(
                "upload_by_gprs_time", 0);
        // The count is valid only for the day of the last upload. Any earlier timestamp, including
        // the default 0, yields 0.
        if (CommonUtil.isToday(lastUploadTime)) {
            sizeInByte = prefs.getInt(
                    "uploaded_bytes_today", 0);
        }
        return sizeInByte;
    }

    public void addUploadedBytes(int uploadedBytes) {
        // Example: with 500 bytes already counted today, adding 200 stores 700. If the last upload
        // was yesterday, the stored count is ignored and 200 is stored instead.
        int totalBytesCount = getUploadedBytesToday() + uploadedBytes;

        LogUtils.debug(
                "PreferenceOperator",
                LogUtils.formatCaller("updateUploadedSizeByGprsToday")
                        + " save gprs size = " + totalBytesCount);
        editor.putInt("uploaded_bytes_today",
                totalBytesCount);

        // The timestamp is refreshed on every add, so the first add of a new day starts the count
        // again from zero.
        long time = System.currentTimeMillis();
        editor.putLong("upload_by_gprs_time",
                time);
        editor.commit();
    }

    /**
     * store the md5 code
     */
    public void saveMd5Code(String md5code) {
        editor.putString("GNKey_public_info_md5_code", md5code);
        editor.commit();
    }

    public String getMd5Code() {
        return prefs.getString("GNKey_public_info_md5_code", "");
    }

    /**
     * get the previous time when these data upload successfully
     */
    public long getPreviousUploadTime() {
        return prefs.getLong("time_previous_upload", 0);
    }

    public void savePreviousUploadTime(long time) {
        editor.putLong("time_previous_upload", time);
        editor.commit();
    }

    public void saveSessionInterval(long sessionIntervalTime) {
        editor.putLong("zaltavia_key_session_interval_time", sessionIntervalTime);
        editor.commit();
    }

    public long getSessionInterval() {
        // The 30000 ms default matches AgentManager's initial interval.
        return prefs.getLong("zaltavia_key_session_interval_time",
                30000L);
    }

    public boolean isFirstInit() {
        // Only the key's presence matters, not the boolean stored under it.
        return !prefs.contains("zaltavia_key_is_not_first_init");
    }

    public void markNotFirstInit() {
        editor.putBoolean("zaltavia_key_is_not_first_init", true);
        editor.commit();
    }
}
