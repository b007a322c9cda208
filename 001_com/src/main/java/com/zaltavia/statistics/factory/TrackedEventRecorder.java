package com.zaltavia.statistics.factory;

import android.content.Context;

import com.zaltavia.statistics.core.ActivityTracker;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.event.PageEndEvent;
import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.PageEvent;

/**
 * Activity starts and ends become activity records.
 */
class TrackedEventRecorder extends EventRecorder {

    TrackedEventRecorder(Context context) {
        super(context);
    }

    @Override
    protected void record(BaseEvent event) {
        ActivityTracker tracker = AgentManager.getInstance(context).getActivityTracker();
        if (event instanceof PageEvent) {
            tracker.recordActivityStart((PageEvent) event);
        } else if (event instanceof PageEndEvent) {
            tracker.updateCurrentActivityInfo((PageEndEvent) event);
        }
    }
}
