/*
 * Reads facts about the host application and installed packages from PackageManager. The app id
 * and channel id come from the application's meta-data bundle via getMetaData: the app id is
 * mandatory and every way of not finding it ends in a StatisticsException thrown without a throws
 * clause, while the channel id is optional and a missing package only gets logged. The version
 * name and activity names fall back to empty values on failure.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.zaltavia.statistics.error.StatisticsException;

public class PackageInfoUtils {


    public static String getAppId(Context context) {
        String packageName = context.getPackageName();
        try {
            Bundle meta = getMetaData(context);
            return getAppIdFromMetaData(meta, packageName);
        } catch (NameNotFoundException e) {

            // The checked NameNotFoundException is replaced by a StatisticsException naming the
            // package, which escapes through sneakyThrow.
            throw PackageInfoUtils.<RuntimeException>sneakyThrow(
                    new StatisticsException("can not find this application " + packageName));

        }
    }


    public static String getChannelId(Context context) {
        String pkgName = context.getPackageName();
        String channelId = "";
        try {
            Bundle mBundle = getMetaData(context);
            // A null bundle gives ""; a bundle without YJ_CHANNEL_ID gives null, because
            // Bundle.getString returns null for a missing key.
            channelId = getChannelIdFromMetaData(mBundle, pkgName);
        } catch (NameNotFoundException e) {
            // A missing package is only logged, and the method still returns "".
            LogUtils.error("PackageInfoUtils", LogUtils.formatCaller("getChannelID") + e.toString());
        }
        return channelId;
    }


    public static Bundle getMetaData(Context context) throws NameNotFoundException {
        String tempPkName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(tempPkName,
                PackageManager.GET_META_DATA);
        // info.metaData itself can be null when the manifest declares no meta-data; the two
        // callers below handle that case differently.
        if (info == null) {
            LogUtils.error("PackageInfoUtils", LogUtils.formatCaller("getMetadata") + " applicationInfo of " + tempPkName
                    + " is null");
            throw new NameNotFoundException("getApplicationInfo is null");
        } else {
            return info.metaData;
        }
    }


    private static String getAppIdFromMetaData(Bundle bundle, String packageName) {
        String appId = "";
        if (bundle == null) {
            throw PackageInfoUtils.<RuntimeException>sneakyThrow(
                    new StatisticsException("metaData is null " + packageName));
        }
        appId = bundle.getString("YJ_APP_ID");
        // TextUtils.isEmpty rejects both a missing key and an empty string, so the id returned is
        // never null or empty.
        if (TextUtils.isEmpty(appId)) {
            throw PackageInfoUtils.<RuntimeException>sneakyThrow(
                    new StatisticsException("metaData appID is null " + packageName));
        }
        return appId;
    }


    private static String getChannelIdFromMetaData(Bundle bundle, String packageName) {
        String channelId = "";
        if (bundle != null) {
            channelId = bundle.getString("YJ_CHANNEL_ID");
        }
        return channelId;
    }


    public static String getAppVersionName(Context context) {
        String versionName = "";
        String curPackageName = "";
        try {
            PackageManager pm = context.getPackageManager();
            curPackageName = context.getPackageName();
            PackageInfo pinfo = pm.getPackageInfo(curPackageName, PackageManager.GET_ACTIVITIES);
            versionName = pinfo.versionName;
        } catch (Exception e) {
            // Any failure, including an unknown package, is logged and leaves versionName as "".
            LogUtils.error("PackageInfoUtils", LogUtils.formatCaller("getAppVersionName") + " can not find " + curPackageName);
        }
        return versionName;
    }


    public static List<AppInfo> getInstalledAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        List<ApplicationInfo> itemApp = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        String packageName = null;
        for (int i = 0; i < itemApp.size(); i++) {
            ApplicationInfo appInfo = itemApp.get(i);
            // Keeps only apps whose APK path starts with /data, which leaves out packages
            // installed under other roots such as /system.
            if (appInfo.sourceDir.startsWith("/data")) {
                packageName = appInfo.packageName.toString();
                // loadLabel resolves each kept app's display label through PackageManager, one
                // call per app.
                String appName = appInfo.loadLabel(pm).toString();
                AppInfo appInfoItem = new AppInfo(packageName, appName);
                apps.add(appInfoItem);
            }
        }
        return apps;

    }


    public static Set<String> getActivityNames(Context mContext) {
        try {
            String pckName = mContext.getPackageName();
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pckName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] acts = info.activities;
            Set<String> actNames = new HashSet<String>(acts.length);
            for (int i = 0; i < acts.length; i++) {
                String actName = acts[i].name;
                // Keeps the text after the last dot, e.g. "com.example.ui.MainActivity" becomes
                // "MainActivity"; activities with the same simple name in different packages
                // collapse into one entry.
                actNames.add(actName.substring(actName.lastIndexOf(".") + 1));
            }

            return actNames;
        } catch (Exception e) {
            // Any failure is logged and yields an empty set.
            LogUtils.error("PackageInfoUtils", "getAllActivityName", e);
            return new HashSet<String>(0);
        }
    }

    // 抛出受检异常而无需声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Throws the given Throwable unchanged; erasure makes the cast to T unchecked, so checked
        // exceptions pass without a throws clause.
        throw (T) throwable;
    }
}
