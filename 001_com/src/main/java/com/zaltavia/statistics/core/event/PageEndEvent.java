package com.zaltavia.statistics.core.event;

import com.zaltavia.statistics.event.TrackedEvent;

/**
 * End of an activity, category 2, the counterpart of PageEvent.
 */
public class PageEndEvent extends TrackedEvent {

    public PageEndEvent(String name, long millis, long nano) {
        super(name, millis, nano);
    }

    @Override
    public int getCategory() {
        return 2;
    }
}
