/*
 * Forwards activity lifecycle callbacks to an ActivityTracker, using the activity's local class
 * name as the key. Only resume and pause are passed on, as a start and an end; the other five
 * callbacks do nothing.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands activity resumes and pauses to the tracker; the other lifecycle steps are not tracked.
 */
class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    final ActivityTracker tracker;

    ActivityLifecycleCallback(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * The tracker treats resume as the start, so an activity counts as started only once it is in
     * the foreground, not when onActivityStarted fires.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityStarted(activity.getLocalClassName());
    }

    /**
     * Pause marks the end, so any pause closes the tracked interval even if the activity is not
     * stopped.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityEnded(activity.getLocalClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
