package com.zaltavia.statistics.core.event;

import com.zaltavia.statistics.event.ActivityEvent;

/**
 * End of an activity, category 2, the counterpart of ActivityStartEvent.
 */
public class ActivityEndEvent extends ActivityEvent {

    public ActivityEndEvent(String name, long millis, long nano) {
        super(name, millis, nano);
    }

    @Override
    public int getCategory() {
        return 2;
    }
}
