/*
 * Classifies the current network connection and reads the Wi-Fi MAC address. getNetworkType
 * reduces the active NetworkInfo to a small code (1 Wi-Fi, 2/3/4 mobile generation, 5 anything
 * else), getNetworkTypeName turns that code into a short label, and the boolean checks use the raw
 * ConnectivityManager type instead. The MAC helpers read either the wlan0 sysfs file through a cat
 * process or WifiManager, and both pass the result through normalizeMacAddress to drop separators.
 */
package com.zaltavia.statistics.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NetworkUtils {

    public static int getNetworkType(Context context) {
        // Code 5 covers a null context, no active network, a network that is neither Wi-Fi, WiMAX
        // nor mobile, and an unlisted mobile subtype.
        if (context == null) {
            return 5;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return 5;
        }
        int type = info.getType();
        int subType = info.getSubtype();
        // WiMAX counts as Wi-Fi here, while isWifiNetwork accepts TYPE_WIFI only.
        if (isWifiType(type)) {
            return 1;
        }
        if (isMobileType(type)) {
            return getMobileNetworkGeneration(subType);
        }
        return 5;
    }


    public static String getNetworkTypeName(Context mContext) {
        switch (getNetworkType(mContext)) {
            case 1:
                return "WF";

            case 2:
                return "2G";

            case 3:
                return "3G";

            case 4:
                return "4G";

            default:
                // Code 5 and any other value give "**".
                return "**";

        }
    }

    private static boolean isMobileType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE;
    }

    private static boolean isWifiType(int type) {
        return (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }


    /**
     * Returns TYPE_MOBILE or TYPE_WIFI, or -1 for no active network and for every other type, so
     * isMobileNetwork and isWifiNetwork are both false then.
     */
    private static int getActiveNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        int type = -1;
        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    type = ConnectivityManager.TYPE_MOBILE;
                    break;

                case ConnectivityManager.TYPE_WIFI:
                    type = ConnectivityManager.TYPE_WIFI;
                    break;

                default:
                    break;
            }
        }
        return type;

    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            // Requires an active network whose isAvailable() is true; a null ConnectivityManager
            // also counts as unavailable.
            if ((networkinfo != null) && (networkinfo.isAvailable()))
                return true;
        }
        return false;
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        int type = getActiveNetworkType(context);
        return type == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiNetwork(Context context) {
        int type = getActiveNetworkType(context);
        return type == ConnectivityManager.TYPE_WIFI;
    }

    // 获取移动网络类型
    public static int getMobileNetworkGeneration(int networkType) {
        // Maps a TelephonyManager subtype to its generation: NETWORK_TYPE_HSPAP gives 3 and
        // NETWORK_TYPE_LTE gives 4, while subtypes not listed, including UNKNOWN, give 5.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;

            case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;

            case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                return 4;

        }
        return 5;
    }


    public static String normalizeMacAddress(String str) {
        if (str == null) {
            return "";
        }
        // Values of 12 characters or fewer are returned unchanged, so "aabbccddeeff" passes
        // straight through.
        if (str.length() <= 12) {
            return str;
        }
        // Longer values are split on every non-word character and rejoined, so "aa:bb:cc:dd:ee:ff"
        // becomes "aabbccddeeff".
        String[] macSplit = str.split("\\W");
        StringBuilder sb = new StringBuilder("");
        for (String split : macSplit) {
            sb.append(split);
        }
        return sb.toString();
    }

    /**
     * Get the internal MAC address.
     *
     * @return MAC address.
     */
    public static String readMacAddress() {
        String str = "";
        Process process = null;
        BufferedReader input = null;
        try {
            // Runs /system/bin/cat on the wlan0 address file and keeps only the first output line;
            // if anything fails the result stays "".
            process = new ProcessBuilder(new String[]{
                    "/system/bin/cat", "/sys/class/net/wlan0/address"}).start();
            input = new BufferedReader(new InputStreamReader(process
                    .getInputStream()));
            str = input.readLine();
            // readLine returns null on empty output, which normalizeMacAddress turns into "".
            str = normalizeMacAddress(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(input);
            // The child process is destroyed in finally so it does not outlive the call, even
            // after a read error.
            if (process != null) {
                process.destroy();
                process = null;
            }
        }
        return str;
    }


    public static String getWifiMacAddress(Context mContext) {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager == null) {
            return "";
        }
        // Without ACCESS_WIFI_STATE no WifiManager call is made and "" is returned.
        if (!CommonUtil.hasPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        try {
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            // A null WifiInfo throws inside the try and also ends as "".
            return normalizeMacAddress(mWifiInfo.getMacAddress());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
}
