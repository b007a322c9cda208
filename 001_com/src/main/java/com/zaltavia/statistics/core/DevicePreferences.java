/*
 * Caches device hardware values in a private SharedPreferences file, one key per value. Each
 * getter returns the caller's default when its key has never been written. Each setter writes
 * through the single Editor created in the constructor and commits synchronously. As a result, the
 * value is stored once the setter returns, but the calling thread blocks on the disk write.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;

public class DevicePreferences {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public DevicePreferences(Context context) {
        preferences = context.getSharedPreferences(
                "zaltavia_device_pre", Context.MODE_PRIVATE);
        // One editor is reused for every write. Reuse works because commit applies the pending
        // change and leaves the editor usable.
        editor = preferences.edit();
    }

    public int getCpuCoreCount(int defaultValue) {
        return preferences.getInt("cpu_core_count", defaultValue);
    }

    public void setCpuCoreCount(int coreCount) {
        editor.putInt("cpu_core_count", coreCount);
        editor.commit();
    }

    public String getRamMemory(String defaultValue) {
        return preferences.getString("ram_memory", defaultValue);
    }

    public void setRamMemory(String ramMemory) {
        editor.putString("ram_memory", ramMemory);
        editor.commit();
    }

    public String getRomTotalSize(String defaultValue) {
        return preferences.getString("rom_total_size", defaultValue);
    }

    public void setRomTotalSize(String romTotalSize) {
        editor.putString("rom_total_size", romTotalSize);
        editor.commit();
    }

    public long getFrontCameraPixel(long defaultValue) {
        return preferences.getLong("front_camera_pixel", defaultValue);
    }

    public void setFrontCameraPixel(long cameraPixel) {
        editor.putLong("front_camera_pixel", cameraPixel);
        editor.commit();
    }

    public long getBackCameraPixel(long defaultValue) {
        return preferences.getLong("back_camera_pixel", defaultValue);
    }

    public void setBackCameraPixel(long cameraPixel) {
        editor.putLong("back_camera_pixel", cameraPixel);
        editor.commit();
    }

    public int getBatteryMaxVol(int defaultValue) {
        return preferences.getInt("battery_max_vol", defaultValue);
    }

    public void setBatteryMaxVol(int batteryMaxVol) {
        editor.putInt("battery_max_vol", batteryMaxVol);
        editor.commit();
    }
}
