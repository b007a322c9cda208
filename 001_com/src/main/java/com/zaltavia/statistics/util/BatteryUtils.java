/*
 * Reports the battery's design full-charge capacity, read from the kernel power-supply uevent file
 * and stored in DevicePreferences so the file is read only while nothing is stored.
 */
package com.zaltavia.statistics.util;

import android.text.TextUtils;

import com.zaltavia.statistics.core.DevicePreferences;

public class BatteryUtils {

    public static int getBatteryMaxVolCached(DevicePreferences preferences) {
        // -1 means "nothing stored yet"; a 0 from a failed read is stored too, so later calls
        // return 0 without rereading.
        int capacity = preferences.getBatteryMaxVol(-1);
        if (capacity != -1) {
            return capacity;
        }
        int nowCapactity = readBatteryCapacity();
        preferences.setBatteryMaxVol(nowCapactity);
        return nowCapactity;

    }

    public static int readBatteryCapacity() {
        try {
            String capacityStr = CommonUtil.readFileValue(
                    "/sys/class/power_supply/battery/uevent", "POWER_SUPPLY_CHARGE_FULL_DESIGN");
            if (TextUtils.isEmpty(capacityStr)) {
                return 0;
            }
            String c = capacityStr.replaceAll("\\D+", "");
            // Drops every non-digit and divides by 1000, e.g. "4000000" gives 4000.
            return Integer.parseInt(c) / 1000;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;

    }

}
