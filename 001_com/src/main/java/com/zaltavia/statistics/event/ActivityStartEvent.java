package com.zaltavia.statistics.event;

/**
 * Activity event of category 1. Its page id is the url passed to the constructor.
 */
public class ActivityStartEvent extends ActivityEvent {

    public ActivityStartEvent(String pageName, String url, long millis, long nano) {
        super(pageName, millis, nano);
        this.pageId = url;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    private String pageId;

    public String getPageId() {
        return pageId;
    }
}
