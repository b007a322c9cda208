package com.zaltavia.statistics.event;

/**
 * Session event of category 2. The one-argument constructor timestamps it at creation.
 */
public class ExposureEvent extends SessionEvent {

    public ExposureEvent(String name, long millis, long nano) {
        super(name, millis, nano);
    }

    public ExposureEvent(String name) {
        super(name);
    }

    @Override
    public int getCategory() {
        return 2;
    }
}
