package com.zaltavia.statistics.core.event;

import com.zaltavia.statistics.event.SessionEvent;

/**
 * Session resume, category 1. User triggered means an activity resumed, as opposed to an
 * onResume/onPageStart call.
 */
public class ResumeEvent extends SessionEvent {

    public ResumeEvent(long millis, long nano, boolean userTriggered) {
        super(millis, nano, userTriggered);
    }

    public boolean isUserTriggered() {
        return isSticky();
    }

    @Override
    public int getCategory() {
        return 1;
    }
}
