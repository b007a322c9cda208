package com.zaltavia.statistics.event;

/**
 * Page event of category 1. The one-argument constructor timestamps it at creation.
 */
public class PageStartEvent extends PageEvent {

    public PageStartEvent(String name, long millis, long nano) {
        super(name, millis, nano);
    }

    public PageStartEvent(String name) {
        super(name);
    }

    @Override
    public int getCategory() {
        return 1;
    }
}
