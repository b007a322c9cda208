package com.zaltavia.statistics.event;

/**
 * Page event of category 2. The one-argument constructor timestamps it at creation.
 */
public class PageEndEvent extends PageEvent {

    public PageEndEvent(String name, long millis, long nano) {
        super(name, millis, nano);
    }

    public PageEndEvent(String name) {
        super(name);
    }

    @Override
    public int getCategory() {
        return 2;
    }
}
