package com.zaltavia.statistics.event;

/**
 * Events of kind 1, which RecordFactory maps to a SessionEventRecorder. Sticky is false unless the
 * three-argument constructor sets it.
 */
public abstract class SessionEvent extends BaseEvent {

    private int kind = 1;

    private boolean sticky = false;

    protected SessionEvent() {
    }

    protected SessionEvent(long millis, long nano) {
        super(millis, nano);
    }

    protected SessionEvent(long millis, long nano, boolean sticky) {
        super(millis, nano);
        this.sticky = sticky;
    }

    @Override
    public int getKind() {
        return kind;
    }

    public boolean isSticky() {
        return sticky;
    }
}
