/*
 * Root of the event types: each event holds a wall-clock time and a System.nanoTime reading,
 * either taken at construction or passed in, plus an optional parent event, while subclasses
 * supply kind and category numbers.
 */
package com.zaltavia.statistics.event;

public abstract class BaseEvent {

    private BaseEvent parent;

    private long nanoTime;
    private long timeMillis;

    protected BaseEvent() {
        nanoTime = System.nanoTime();
        timeMillis = System.currentTimeMillis();
    }

    protected BaseEvent(long millis, long nano) {
        nanoTime = nano;
        timeMillis = millis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    public abstract int getKind();

    public abstract int getCategory();

    public BaseEvent getParent() {
        return parent;
    }

    public void setParent(BaseEvent parent) {
        this.parent = parent;
    }
}
