/*
 * Recorder for activity events. On every call it fetches the ActivityTracker from the AgentManager
 * singleton and passes start and end events to it.
 */
package com.zaltavia.statistics.factory;

import android.content.Context;

import com.zaltavia.statistics.core.ActivityTracker;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.event.ActivityEndEvent;
import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.ActivityStartEvent;

/**
 * Activity starts and ends become activity records.
 */
class ActivityEventRecorder extends EventRecorder {

    ActivityEventRecorder(Context context) {
        super(context);
    }

    @Override
    protected void record(BaseEvent event) {
        ActivityTracker tracker = AgentManager.getInstance(context).getActivityTracker();
        // Any other event class is ignored without error. EventRecorder.save still forwards the
        // event's parent afterwards.
        if (event instanceof ActivityStartEvent) {
            tracker.recordActivityStart((ActivityStartEvent) event);
        } else if (event instanceof ActivityEndEvent) {
            // An end event goes to updateCurrentActivityInfo rather than to a record method of its
            // own.
            tracker.updateCurrentActivityInfo((ActivityEndEvent) event);
        }
    }
}
