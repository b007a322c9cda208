/*
 * Reports a Wi-Fi access point's BSSID as a MAC string for statistics, or "" when it cannot.
 * getWifiMac first requires the ACCESS_WIFI_STATE permission and Wi-Fi switched on. It then asks
 * NetworkUtils whether the device is on a Wi-Fi network: if so it reads the connected access
 * point's BSSID, otherwise it takes one from the latest scan results. Either result goes through
 * NetworkUtils.normalizeMacAddress, and any exception along the way is logged and turned into "".
 */
package com.zaltavia.statistics.device.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.NetworkUtils;

import java.util.List;

public class WifiMacReader {

    private static String scanBssid(WifiManager wm) {
        String bssid = "";
        List<ScanResult> list = wm.getScanResults();
        // An empty scan list means no access point is known, so "" is returned before any result
        // is visited.
        if (list.size() == 0) {
            return "";
        }

        // every scan result is visited; the last BSSID that is not all zeros is kept
        int i = 0;
        for (int len = list.size(); i < len; i++) {
            ScanResult r = list.get(i);
            if ("00:00:00:00:00:00".equals(r.BSSID)) {
                continue;
            }
            bssid = r.BSSID;
        }
        // A null or empty BSSID from the kept scan result is reported as "".
        if (TextUtils.isEmpty(bssid)) {
            return "";
        }
        return bssid;
    }


    private static String connectedBssid(WifiManager wm) {
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }

        String bssid = wifiInfo.getBSSID();
        if (TextUtils.isEmpty(bssid)) {
            return "";
        }

        return bssid;
    }

    public static String getWifiMac(Context c) {

        if (!CommonUtil.hasPermission(c, "android.permission.ACCESS_WIFI_STATE")) {
            return "";
        }

        try {
            WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi off, neither the connection info nor the scan results are consulted.
            if (!wm.isWifiEnabled()) {
                return "";
            }

            String bssid = "";
            if (NetworkUtils.isWifiNetwork(c)) {
                bssid = connectedBssid(wm);
            } else {
                bssid = scanBssid(wm);
            }

            return NetworkUtils.normalizeMacAddress(bssid);
        } catch (Exception e) {
            LogUtils.error(tag, LogUtils.formatCaller("get wifi mac"), e);
        }
        return "";
    }

    private static final String tag = WifiMacReader.class.getSimpleName();

}
