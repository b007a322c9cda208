/*
 * Reads the running app's own identifiers and version from its package record. Both ID getters
 * call getMetadata to load the manifest meta-data bundle, then pass it to a private helper that
 * reads one key. A missing app ID is an error surfaced as ErrorAppKeyException, while channel ID
 * and version name lookups log failures and return an empty string.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zaltavia.statistics.exception.ErrorAppKeyException;

public class PackageInfoUtils {
    private static final String TAG = "PackageInfoUtils";

    /**
     * 获取meta-data，在AndroidManifest.xml文件中的meta-data
     */
    public static Bundle getMetadata(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        String pkgName = null;
        ApplicationInfo app = null;
        pkgName = context.getPackageName();
        // Without the GET_META_DATA flag, the returned ApplicationInfo would not have its metaData
        // bundle filled in.
        app = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        if (app == null) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + " applicationInfo of " + pkgName + " is null");
            throw new PackageManager.NameNotFoundException("getApplicationInfo is null");
        }

        // This is null when the manifest declares no meta-data entries, and the helpers below
        // check for that.
        return app.metaData;
    }

    public static String getAppID(Context context) throws ErrorAppKeyException {
        String pkgName = context.getPackageName();
        try {
            Bundle bundle = getMetadata(context);
            return getAppID(bundle, pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is rethrown as the same exception type as a missing key, so
            // callers handle one error type.
            throw new ErrorAppKeyException("can not find this application " + pkgName);
        }
    }

    public static String getChannelID(Context context) {
        String pkgName = context.getPackageName();
        try {
            Bundle bundle = getMetadata(context);
            return getChannelID(bundle, pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.loge(TAG, LogUtils.getMethodName() + e.toString());
            // Unlike getAppID, a failure here is not fatal, and the caller gets an empty string.
            return "";
        }
    }

    /**
     * 获取YJ_APP_ID
     */
    private static String getAppID(Bundle meta, String pkgName) throws ErrorAppKeyException {
        if (Utils.isNull(meta)) {
            throw new ErrorAppKeyException("metaData is null " + pkgName);
        }

        String appID = meta.getString("YJ_APP_ID");

        if (Utils.isStringNull(appID)) {
            throw new ErrorAppKeyException("metaData appID is null " + pkgName);
        }

        return appID;
    }

    /**
     * 获取YJ_CHANNEL_ID
     */
    private static String getChannelID(Bundle meta, String pkgName) {
        String channelID = "";
        if (Utils.isNotNull(meta)) {
            // Bundle.getString returns null when the key is absent, so the result can be null even
            // though it starts as empty.
            channelID = meta.getString("YJ_CHANNEL_ID");
        }

        return channelID;
    }

    /**
     * 得到App版本名
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        String packageName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            packageName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 1);
            versionName = pi.versionName;
        } catch (Exception e) {
            // Any failure leaves versionName as the empty string set above.
            LogUtils.loge(TAG, LogUtils.getMethodName() + " can not find " + packageName);
        }

        return versionName;
    }
}
