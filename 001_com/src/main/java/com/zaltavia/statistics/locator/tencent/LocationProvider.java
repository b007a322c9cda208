package com.zaltavia.statistics.locator.tencent;

import android.content.Context;

import com.zaltavia.statistics.cell.ResultListener;

/**
 * 定位器
 */
public class LocationProvider {
    /**
     * 定位提供者
     */
    private LocationProviderBase provider;

    /**
     * 构造函数
     * @param context -上下文
     */
    public LocationProvider(Context context) {
        // Always backed by the Tencent provider; every method here delegates to it.
        provider = new TencentLocationProvider(context);
    }

    /**
     * 停止定位
     */
    public void stop() {
        provider.stop();
    }

    /**
     * 获取当前位置经纬度
     */
    public String getLatLng() {
        return provider.getLatLng();
    }

    /**
     * 开始定位
     * @param context -上下文
     * @param listener -定位回调
     */
    public void start(Context context, ResultListener listener) {
        // The context argument is not used. The provider keeps the context given to the
        // constructor.
        provider.start(listener);
    }

    /**
     * 获取当前位置地址
     * @return 地址
     */
    public String getAddress() {
        return provider.getAddress();
    }
}
