/*
 * Finds the picture resolution, in pixels, of one front-facing and one back-facing camera through
 * the legacy Camera API, with cached variants that keep each answer in DevicePreferences. Each
 * uncached lookup checks the CAMERA permission and the host package, walks camera indices with
 * getCameraFacing, and hands the matching index to getMaxPictureSize, which opens that camera
 * briefly and releases it. -1 means no answer.
 */
package com.zaltavia.statistics.util;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;

import java.util.List;

import com.zaltavia.statistics.core.DevicePreferences;

public class CameraUtils {
    public static long getFrontCameraPixelsCached(Context mContext, DevicePreferences preferences) {
        // -2 marks "not stored" because -1 is a real result (no permission, no camera, or
        // failure), and that -1 is stored and returned like any other value.
        long cacheValue = preferences.getFrontCameraPixel(-2L);
        if (cacheValue != -2) {
            return cacheValue;
        }
        long value = getFrontCameraPixels(mContext);
        preferences.setFrontCameraPixel(value);
        return value;

    }

    public static long getBackCameraPixelsCached(Context mContext, DevicePreferences preferences) {
        long cacheValue = preferences.getBackCameraPixel(-2L);
        if (cacheValue != -2) {
            return cacheValue;
        }
        long value = getBackCameraPixels(mContext);
        preferences.setBackCameraPixel(value);
        return value;
    }

    public static long getFrontCameraPixels(Context mContext) {
        if (!CommonUtil.hasPermission(mContext, Manifest.permission.CAMERA)) {
            return -1;
        }
        // When the host package is com.android.camera, the lookup stops with -1 without opening
        // any camera.
        if (isStockCameraApp(mContext)) {
            return -1;
        }
        int mCameraNumber = Camera.getNumberOfCameras();
        long mPixel = -1;
        if (mCameraNumber <= 0) {
            return mPixel;
        }

        try {
            // Scans upward from index 0 and stops at the first front-facing camera; if none faces
            // front the result stays -1.
            for (int index = 0; index < mCameraNumber; index++) {
                int facing = getCameraFacing(index);
                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mPixel = getMaxPictureSize(index);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mPixel;
    }

    /**
     * 返回支持的照片尺寸中首尾两项里较大的像素数
     */
    private static long getMaxPictureSize(int cameraId) {
        Camera camera = null;
        long pixels = -1;
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters p = camera.getParameters();
            List<Camera.Size> cameraList = p.getSupportedPictureSizes();
            // An empty size list makes get(0) throw; the catch leaves pixels at -1.
            Camera.Size first = cameraList.get(0);
            Camera.Size last = cameraList.get(cameraList.size() - 1);
            long firstSize = first.height * first.width;
            long endSize = last.height * last.width;

            // With 4000x3000 first and 320x240 last, the products are 12,000,000 and 76,800, so
            // 12,000,000 is returned.
            pixels = firstSize >= endSize ? firstSize : endSize;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the camera even when reading its parameters fails, so
            // this process does not keep it open.
            if (camera != null) {
                camera.release();
            }
        }
        return pixels;
    }

    private static int getCameraFacing(int cameraId) {
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);

        return cameraInfo.facing;
    }

    public static long getBackCameraPixels(Context mContext) {
        if (!CommonUtil.hasPermission(mContext, Manifest.permission.CAMERA)) {
            return -1;
        }
        if (isStockCameraApp(mContext)) {
            return -1;
        }
        int mCameraNumber = Camera.getNumberOfCameras();
        long mPixel = -1;
        if (mCameraNumber <= 0) {
            return mPixel;
        }

        try {
            // Scans downward from the highest index, so among several back cameras the last one
            // listed is measured.
            for (int index = mCameraNumber - 1; index >= 0; index--) {
                int facing = getCameraFacing(index);
                if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mPixel = getMaxPictureSize(index);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mPixel;

    }

    private static boolean isStockCameraApp(Context mContext) {
        String mPackageName = mContext.getPackageName();
        if ("com.android.camera".equals(mPackageName)) {
            return true;
        }
        return false;
    }
}
