/*
 * Reports total data-partition size and total RAM as strings formatted by SizeUtils, with cached
 * variants that store the first result in DevicePreferences.
 */
package com.zaltavia.statistics.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

import com.zaltavia.statistics.core.DevicePreferences;

public class StorageUtils {

    public static String getDataDirectorySizeCached(DevicePreferences preferences) {
        // null means not yet stored; an empty string from a failed read is non-null, so it is
        // cached and returned from then on.
        String cache = preferences.getRomTotalSize(null);
        if (cache != null) {
            return cache;
        }
        String size = getDataDirectorySize();
        preferences.setRomTotalSize(size);
        return size;
    }

    @SuppressLint("NewApi")
    public static String getDataDirectorySize() {
        String dataSize = "";
        try {
            File path = Environment.getDataDirectory();
            dataSize = SizeUtils.getTotalSize(path.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSize;
    }

    public static String getTotalMemoryCached(DevicePreferences preferences) {
        String cache = preferences.getRamMemory(null);
        if (cache != null) {
            return cache;
        }
        String totalMemory = getTotalMemory();
        preferences.setRamMemory(totalMemory);
        return totalMemory;
    }

    public static String getTotalMemory() {
        try {
            // MemTotal is in kB: stripping non-digits from "MemTotal: 3903264 kB" yields 3903264,
            // and multiplying by 1024L gives 3996942336 bytes, computed in long so it does not
            // overflow int.
            String memTotal = CommonUtil.readFileValue("/proc/meminfo", "MemTotal");
            memTotal = memTotal.replaceAll("\\D+", "");
            long memory = Integer.parseInt(memTotal) * 1024L;
            return SizeUtils.formatSize(memory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

}
