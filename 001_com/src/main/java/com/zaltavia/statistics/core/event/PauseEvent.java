/*
 * Session event for a pause. The user-triggered flag is stored in SessionEvent's sticky field.
 */
package com.zaltavia.statistics.core.event;

import com.zaltavia.statistics.event.SessionEvent;

/**
 * Session pause, category 2, the counterpart of ResumeEvent.
 */
public class PauseEvent extends SessionEvent {

    public PauseEvent(long millis, long nano, boolean userTriggered) {
        super(millis, nano, userTriggered);
    }

    /**
     * Returns the constructor's userTriggered argument, read back through isSticky.
     */
    public boolean isUserTriggered() {
        return isSticky();
    }

    @Override
    public int getCategory() {
        return 2;
    }
}
