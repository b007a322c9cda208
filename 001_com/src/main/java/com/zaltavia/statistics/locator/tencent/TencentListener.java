package com.zaltavia.statistics.locator.tencent;

import com.tencent.location.util.a_2;
import com.tencent.location.util.c;
import com.zaltavia.statistics.cell.ResultListener;
import com.zaltavia.statistics.util.LogUtils;

/**
 * 腾讯 回调
 */
class TencentListener implements a_2 {

    final TencentLocationProvider provider;

    /**
     * 构造函数
     * @param provider - 腾讯定位
     */
    TencentListener(TencentLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void a(String name, int status, String desc) {
        LogUtils.debug(TencentLocationProvider.TAG,
                "onStatusUpdate = " + name + " " + status + " " + desc);
    }

    @Override
    public void a(c location, int error, String reason) {
        // Only error 0 updates the stored values. On any other code, the previous
        // latitude/longitude and address stay as they were, starting as "".
        if (error == 0) {
            // The first argument is stored as latitude and the second as longitude.
            this.provider.setLatLng(location.c(), location.b());
            this.provider.setAddress(location.e());

            LogUtils.debug(TencentLocationProvider.TAG, "onLocationChanged = "
                    + this.provider.getLatLng() + " " + this.provider.getAddress());
        } else {
            LogUtils.debug(TencentLocationProvider.TAG,
                    "onLocationChanged    error = " + error + " " + reason);
        }
        // The listener is called with null on success and failure alike, unless stop() cleared it;
        // LocationCallback reads the values itself. The next line makes the same call that stop()
        // makes, after every result.
        ResultListener listener = this.provider.listener;
        if (null != listener) {
            listener.onResult(null);
        }
        this.provider.locator.a(this.provider.tencentListener);
    }
}
