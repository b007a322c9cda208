package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltavia.statistics.cell.LocationCollector;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.event2.Record;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK-wide helpers. init keeps the application context; the device and network values are read
 * once by initDeviceInfo and initNetworkInfo and then served from memory.
 */
public class CommonUtil {

    private static Context context;
    private static volatile String imei = "";
    private static volatile String imsi = "";
    private static volatile String operatorCode1 = "";
    private static volatile String operatorCode2 = "";

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The IMEI when the app may read it, else the Android id.
     */
    public static void initDeviceInfo(Context ctx) {
        String id = null;
        try {
            id = getTelephonyManager(ctx).getDeviceId();
        } catch (Exception e) {
            LogUtils.debug("CommonUtil", "getDeviceId " + e);
        }
        imei = TextUtils.isEmpty(id) ? normalizeValue(getAndroidId(ctx)) : id;
    }

    public static void initNetworkInfo(Context ctx) {
        operatorCode1 = DeviceUtils.getOperatorNumeric("");
        operatorCode2 = DeviceUtils.getSecondOperatorNumeric("");
        try {
            imsi = normalizeValue(getTelephonyManager(ctx).getSubscriberId());
        } catch (Exception e) {
            LogUtils.debug("CommonUtil", "getSubscriberId " + e);
        }
    }

    public static String getImei() {
        return imei;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getOperatorCode1() {
        return operatorCode1;
    }

    public static String getOperatorCode2() {
        return operatorCode2;
    }

    /**
     * An operator code is MCC + MNC: five or six digits.
     */
    public static boolean isValidOperator(String operator) {
        return operator != null && operator.matches("\\d{5,6}");
    }

    public static TelephonyManager getTelephonyManager(Context ctx) {
        return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static int getPhoneType(Context ctx) {
        return getTelephonyManager(ctx).getPhoneType();
    }

    public static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasPermission(Context ctx, String permission) {
        return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String encode(String value) {
        return Base64Encoder.encode(value);
    }

    /**
     * The simple class name, which is also how the manifest's activities are listed.
     */
    public static String getPageName(Object page) {
        return page.getClass().getSimpleName();
    }

    /**
     * On the main thread the page events are timed and queued at once; from other threads they are
     * posted to the main thread first.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * The system property zaltavia.stats.test=true sends to the test servers.
     */
    public static boolean isTestMode() {
        return SystemProperties.getBoolean("zaltavia.stats.test", false);
    }

    public static String normalizeValue(String value) {
        return value == null ? "" : value.trim();
    }

    public static String truncate(String value, int maxLength) {
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /**
     * No params give "", which stores and sends no parameter map.
     */
    public static String toJsonString(Map<String, Object> params) {
        return params == null ? "" : new JSONObject(params).toString();
    }

    /**
     * Put before a stack trace: the app version it happened in.
     */
    public static String getReportPrefix() {
        return AgentManager.getAppVersionName() + "\n";
    }

    public static String getStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static boolean isToday(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static void exitProcess() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    /**
     * The fields every stored record carries: network, cell, Wi-Fi and location at this moment.
     */
    public static void fillEventInfo(Record record, Context ctx) {
        LocationCollector collector = LocationCollector.getInstance(ctx);
        record.setNetworkType(NetworkUtils.getNetworkTypeName(ctx));
        record.setBaseStationInfo(collector.getCell());
        record.setWifiMac(LocationCollector.getWifiMac(ctx));
        record.setGpsInfo(collector.getLocation());
        record.setAddress(collector.getAddress());
    }

    /**
     * Wi-Fi or 4G.
     */
    public static boolean isFastNetwork(Context ctx) {
        int type = NetworkUtils.getNetworkType(ctx);
        return type == 1 || type == 4;
    }

    private static SharedPreferences getPreferences() {
        return context.getSharedPreferences("zaltavia_sdk_pre", Context.MODE_PRIVATE);
    }

    /**
     * The SDK version that last kept data here; "" when none has recorded one.
     */
    public static String getDataVersion() {
        return getPreferences().getString("zaltavia_key_data_version", "");
    }

    public static boolean isLegacyVersion(String version) {
        return TextUtils.isEmpty(version);
    }

    public static boolean isStaleVersion(String version) {
        return !AgentManager.getSdkVersion().equals(version);
    }

    /**
     * Data of an SDK that recorded no version has the current layout (DatabaseHelper upgraded its
     * tables), so it is only stamped.
     */
    public static void migrateLegacyData(Context ctx) {
        getPreferences().edit().putString("zaltavia_key_data_version", AgentManager.getSdkVersion()).commit();
    }

    /**
     * Records kept by another SDK version are deleted, not sent.
     */
    public static void cleanupStaleData(Context ctx) {
        InternalUtils.remove(ctx);
        migrateLegacyData(ctx);
    }

    public static String getUserAgentInfo() {
        return "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
    }

    public static String buildUserAgent(String info) {
        return "ZaltaVia_SDK/" + AgentManager.getSdkVersion() + " (" + info + ")";
    }

    /**
     * The rest of the first line of the file that contains key, or "" if none does.
     */
    public static String readFileValue(String path, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(key);
                if (index >= 0) {
                    return line.substring(index + key.length());
                }
            }
        } catch (Exception e) {
            LogUtils.debug("CommonUtil", "readFileValue " + e);
        } finally {
            closeQuietly(reader);
        }
        return "";
    }
}
