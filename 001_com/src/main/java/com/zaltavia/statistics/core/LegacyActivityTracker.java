/*
 * Tracks activities by reflection on the activity thread's internal handler rather than through
 * lifecycle callbacks.
 */
package com.zaltavia.statistics.core;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;

import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.ReflectUtils;

/**
 * Tracks activities before API 14 by putting LegacyLifecycleCallback in front of ActivityThread's
 * message handler.
 */
public class LegacyActivityTracker extends ActivityTracker {

    protected LegacyActivityTracker(Context context) {
        super(context);
        try {
            // Takes the handler held in ActivityThread's field mH and sets its mCallback, so
            // LegacyLifecycleCallback sees each message before the handler's own handleMessage.
            ActivityThread thread = ActivityThread.currentActivityThread();
            Handler handler = (Handler) ReflectUtils.getFieldValue(thread, "mH");
            ReflectUtils.getAccessibleField(Handler.class, "mCallback")
                    .set(handler, new LegacyLifecycleCallback(this, handler, thread));
        } catch (Exception e) {
            // A reflection failure is only logged. The tracker is still built but then receives no
            // lifecycle messages.
            LogUtils.error(TAG, "hook ActivityThread", e);
        }
    }
}
