/*
 * Singleton that gathers cell, coordinate and address strings into volatile fields that the
 * getters read. start() creates a background HandlerThread once per run, then queues the poller
 * immediately and a ShutdownTask 60 seconds later. stop() sets the stopping flag and queues an
 * immediate ShutdownTask, which calls release() on the handler thread and quits that thread. Until
 * release() clears stopping, start() does nothing.
 */
package com.zaltavia.statistics.cell;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zaltavia.statistics.locator.cell.CellLocator;
import com.zaltavia.statistics.locator.tencent.LocationProvider;
import com.zaltavia.statistics.device.wifi.WifiMacReader;
import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationCollector {

    static final String TAG = LocationCollector.class.getSimpleName();

    private HandlerThread thread = null;

    private Handler handler;

    private AtomicBoolean started = new AtomicBoolean(false);

    private AtomicBoolean stopping = new AtomicBoolean(false);

    private static volatile LocationCollector instance = null;

    Context context;

    // 定位
    LocationProvider locationProvider;

    // 基站
    CellLocator cellLocator;

    volatile String cell = "";

    volatile String address = "";

    volatile String location = "";

    private LocationPoller poller = new LocationPoller(this);

    ResultListener locationCallback = new LocationCallback(this);

    ResultListener cellCallback = new CellCallback(this);

    private LocationCollector(Context context) {
        this.context = context;
        locationProvider = new LocationProvider(this.context);
        cellLocator = new CellLocator(this.context);
    }

    private static synchronized void createInstance(Context context) {
        if (null == instance) {
            instance = new LocationCollector(context);
        }
    }

    public String getCell() {
        return cell;
    }

    /**
     * The first context passed wins, and later calls return the existing instance whatever context
     * they pass. The unsynchronized check skips the lock once the instance exists, and
     * createInstance re-checks under the class lock so only one instance is built.
     */
    public static LocationCollector getInstance(Context context) {
        if (null == instance) {
            createInstance(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (stopping.get()) {
            LogUtils.debug(TAG, "is stop locing");
            return;
        }

        if (!started.get()) {
            thread = new HandlerThread("zaltavia_tmp");
            thread.start();

            handler = new Handler(thread.getLooper());
            started.set(true);
        }
        scheduleTasks();
    }

    private void scheduleTasks() {
        // Clearing first drops any earlier poller and pending ShutdownTask, so the 60-second
        // deadline restarts on each call. For example, a start at 0 s and another at 50 s leave
        // one shutdown due at 110 s.
        handler.removeCallbacksAndMessages(null);
        handler.post(poller);
        handler.postDelayed(new ShutdownTask(this, thread), 60 * 1000);
    }

    public synchronized void stop() {
        if (started.get()) {
            stopping.set(true);
            handler.removeCallbacksAndMessages(null);
            handler.post(new ShutdownTask(this, thread));
            started.set(false);
        }
    }

    final void release() {
        locationProvider.stop();
        cellLocator.stop();
        stopping.set(false);
        started.set(false);
    }

    public String getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public static String getWifiMac(Context context) {
        return WifiMacReader.getWifiMac(context);
    }

}
