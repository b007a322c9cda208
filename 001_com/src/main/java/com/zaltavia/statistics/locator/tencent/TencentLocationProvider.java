/*
 * Implements the provider start and stop for LocationProvider. Results arrive in TencentListener,
 * which stores coordinates and address in the base class and then calls listener.onResult(null).
 * LocationCallback answers that call by reading getLatLng and getAddress. The tencentListener
 * instance is passed to locator in start, in stop and after each result.
 */
package com.zaltavia.statistics.locator.tencent;

import android.content.Context;

import com.tencent.location.util.a_2;
import com.tencent.location.util.b;
import com.tencent.location.util.e;
import com.tencent.location.util.f;
import com.zaltavia.statistics.cell.ResultListener;
import com.zaltavia.statistics.util.LogUtils;

/**
 * 腾讯
 */
public class TencentLocationProvider extends LocationProviderBase {

    f locator;

    ResultListener listener;

    private Context context;

    final static String TAG = TencentLocationProvider.class.getSimpleName();

    a_2 tencentListener = new TencentListener(this);

    public TencentLocationProvider(Context context) {
        this.context = context;
    }

    @Override
    public void start(ResultListener listener) {
        b locationRequest = b.a();
        locationRequest.a(false);
        locationRequest.a(1000 * 1000L);
        locationRequest.a(1);

        // The locator is created on the first start only, and later starts reuse it.
        if (null == locator) {
            locator = f.a(this.context);
            locator.a("YOUR_TENCENT_LOCATION_KEY");
        }

        // The listener is stored before the request is issued, so a result delivered to
        // TencentListener finds it.
        this.listener = listener;

        // The request is issued only when e.a() returns true; otherwise start only logs, and the
        // listener stays set.
        if (e.a()) {
            int code = locator.a(locationRequest, tencentListener);
            LogUtils.debug(TAG, "startLocation = " + code);
        } else {
            LogUtils.debug(TAG, "startLocation  load lib error");
        }

    }

    @Override
    public void stop() {
        if (null != locator) {
            locator.a(tencentListener);
        }
        // Clearing the listener means any later result is still stored but not reported, because
        // TencentListener checks for null first.
        listener = null;
    }

}
