/*
 * Runs once as a delayed job and reports any activity that is already resumed, in case the tracker
 * has not seen a start yet. It reads ActivityThread's mActivities map through ReflectUtils and
 * calls ActivityTracker.onActivityStarted for each entry whose mResumed flag is true. Any
 * exception is logged, and the elapsed time is logged in milliseconds.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;
import android.app.ActivityThread;

import com.zaltavia.statistics.task.AsyncJob;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.ReflectUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Activity的Resume Checker
 */
class ActivityResumeChecker extends AsyncJob {

    final ActivityTracker owner;

    ActivityResumeChecker (ActivityTracker owner) {
        this.owner = owner;
    }

    @Override
    protected void doWork() {
        // The flag is set by onActivityStarted, so if a start has already been reported this job
        // sends nothing and no duplicate start is sent.
        if (owner.activityResumed.get()) {
            return;
        }
        long st = System.nanoTime();
        try {
            ActivityThread currentActivityThread = ActivityThread.currentActivityThread();
            Map mActivities = (Map) ReflectUtils.getFieldValue(currentActivityThread, "mActivities");
            if (mActivities.size() == 0) {
                return;
            }
            for (Object activity : mActivities.values()) {
                Activity a = (Activity) ReflectUtils.getFieldValue(activity, "activity");
                if ((Boolean) ReflectUtils.getActivityFieldValue(a, "mResumed") == true) {
                    // Each resumed entry triggers its own start, so two resumed activities would
                    // send two resume events.
                    owner.onActivityStarted(a.getLocalClassName());
                }
            }

        } catch (Exception e) {
            LogUtils.error(ActivityTracker.TAG, "CheckActivityResumed", e);
        } finally {
            // The finally block also runs on the empty-map return, so the timing is logged there
            // too; the earlier return above the try logs nothing.
            long et = System.nanoTime();
            LogUtils.debug(ActivityTracker.TAG
                    , "CheckActivityResumed time = " + TimeUnit.NANOSECONDS.toMillis((et - st)));
        }
    }
}
