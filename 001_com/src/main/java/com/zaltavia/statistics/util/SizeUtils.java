package com.zaltavia.statistics.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SizeUtils {

    /**
     * Example: 1536 gives "1.50KB"; sizes of 1024 GB and more stay in GB.
     */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    public static String getTotalSize(String path) {
        return formatSize(new StatFs(path).getTotalBytes());
    }

    public static boolean isStorageUnavailable() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The external storage root, ending with a separator.
     */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * Total bytes of each mounted external storage volume the app can see.
     */
    public static List<Long> getSdCardSizes(Context context) {
        List<Long> sizes = new ArrayList<Long>(2);
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && dir.exists()) {
                sizes.add(new StatFs(dir.getPath()).getTotalBytes());
            }
        }
        return sizes;
    }
}
