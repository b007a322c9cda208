package com.zaltavia.statistics.locator.tencent;

import com.zaltavia.statistics.cell.ResultListener;

/**
 * 获取位置抽象类
 */
public abstract class LocationProviderBase {

    /**
     * 经纬度
     */
    private String latLng = "";

    /**
     * 地址
     */
    private String address = "";

    /**
     * 开始定位
     * @param listener -定位回调
     */
    public abstract void start(ResultListener listener);

    /**
     * 停止定位
     */
    public abstract void stop();

    /**
     * 设置经纬度
     * @param lat -纬度
     * @param lng -经度
     */
    protected void setLatLng(double lat, double lng) {
        // Joined using Java's double-to-string form. For example, 39.9 and 116.4 give
        // "39.9_116.4". Values below 0.001 print in exponent form, such as "1.0E-4".
        latLng = lat + "_" + lng;
    }

    /**
     * 获取经纬度
     */
    public String getLatLng() {
        return latLng;
    }

    /**
     * 设置地址
     * @param address -地址
     */
    public void setAddress(String address) {
        // null is ignored, so the previous address, or the initial "", is kept.
        if (null == address) {
            return;
        }
        this.address = address;
    }

    /**
     * 获取地址
     * @return 地址
     */
    public String getAddress() {
        return address;
    }

}
