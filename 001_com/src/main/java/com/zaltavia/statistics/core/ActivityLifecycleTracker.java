/*
 * Activity tracker for API 14 and up that registers a lifecycle callback with the application when
 * it is constructed. The context must be the Application object itself, because the constructor
 * casts it.
 */
package com.zaltavia.statistics.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class ActivityLifecycleTracker extends ActivityTracker {

    @SuppressLint("NewApi")
    private Application.ActivityLifecycleCallbacks lifecycleCallback
            = new ActivityLifecycleCallback(this);

    @SuppressLint("NewApi")
    protected ActivityLifecycleTracker(Context context) {
        super(context);
        ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallback);
    }
}
