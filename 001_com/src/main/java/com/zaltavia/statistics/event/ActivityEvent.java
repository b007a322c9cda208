/*
 * Base for activity events: stores the activity name beside the timestamps kept by BaseEvent, plus
 * a reported flag that is volatile so a write on one thread is visible to reads on another.
 */
package com.zaltavia.statistics.event;

/**
 * Events of kind 2, which RecordFactory maps to an ActivityEventRecorder.
 */
public abstract class ActivityEvent extends BaseEvent {

    private String name;

    private volatile boolean reported = false;

    public String getName() {
        return name;
    }

    protected ActivityEvent(String name, long millis, long nano) {
        super(millis, nano);
        this.name = name;
    }

    @Override
    public int getKind() {
        return 2;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
