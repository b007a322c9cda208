package com.zaltavia.statistics.core;

import com.zaltavia.statistics.event2.PageRecord;

/**
 * Activity的信息
 */
public class SessionInfo extends TimedRecord {

    private String pageName = "";

    private String previousPage = null;

    private String sourcePage = null;

    public SessionInfo(String pageName, long timeInMillis, long nanoTime) {
        super(timeInMillis, nanoTime);
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    public void setPreviousPage(String previousPage) {
        this.previousPage = previousPage;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    /**
     * Stamped with the wall-clock start. The source page is stored as the record's session id, and
     * the previous page as its activity.
     */
    public PageRecord toRecord() {
        PageRecord record = new PageRecord(pageName, startMillis);

        record.setSessionId(sourcePage);
        record.setActivity(previousPage);

        return record;
    }


}
