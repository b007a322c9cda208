package com.zaltavia.statistics.event;

/**
 * Session event of category 1. The one-argument constructor timestamps it at creation.
 */
public class ClickEvent extends SessionEvent {

    public ClickEvent(String name, long millis, long nano) {
        super(name, millis, nano);
    }

    public ClickEvent(String name) {
        super(name);
    }

    @Override
    public int getCategory() {
        return 1;
    }
}
