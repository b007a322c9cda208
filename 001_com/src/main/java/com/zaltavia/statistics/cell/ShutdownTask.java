/*
 * Task posted to the collector's handler. Its work stops both locators through release(), which
 * resets the started and stopping flags, and then quits the HandlerThread it was given; quit()
 * drops any messages still queued on that thread.
 */
package com.zaltavia.statistics.cell;

import android.os.HandlerThread;

import com.zaltavia.statistics.task.AsyncJob;
import com.zaltavia.statistics.util.LogUtils;

class ShutdownTask extends AsyncJob {

    private HandlerThread thread;

    final LocationCollector locationCollector;

    public ShutdownTask(LocationCollector locationCollector, HandlerThread thread) {
        this.locationCollector = locationCollector;
        this.thread = thread;
    }

    @Override
    protected void cleanup() {
    }

    @Override
    protected void doWork() {
        LogUtils.debug(LocationCollector.TAG, "quit");
        locationCollector.release();
        thread.quit();
    }

}
