/*
 * Start of one page: its name and its wall-clock and monotonic start times from TimedRecord, plus
 * the activity and session it belongs to. toRecord turns these into a PageRecord.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.event2.PageRecord;

/**
 * Activity的信息
 */
public class PageInfo extends TimedRecord {

    /**
     * The constructor always overwrites this default with its argument.
     */
    private String pageName = "";

    /**
     * Stays null until setActivityName runs. toRecord passes on whatever is held, so a record can
     * carry a null activity or session id.
     */
    private String activityName = null;

    private String sessionId = null;

    public PageInfo(String pageName, long timeInMillis, long nanoTime) {
        super(timeInMillis, nanoTime);
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stamped with the wall-clock start, with the page's session id and activity.
     */
    public PageRecord toRecord() {
        PageRecord record = new PageRecord(pageName, startMillis);

        record.setSessionId(sessionId);
        record.setActivity(activityName);

        return record;
    }


}
