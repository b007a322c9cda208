package com.zaltavia.statistics.core;

/**
 * 页面实体类，含页面标识以及页面开始时间
 */
public class PageRecord extends TimedRecord {

    /**
     * The time fields stay -1 until set.
     */
    private String pageName = "";

    private boolean finished = false;

    private int sequence = 0;

    private long pageStartTime = -1;

    private long nanoTime = -1;

    private long pauseTime = -1;

    private long endTime = -1;

    private boolean paused = false;

    /**
     * startTime goes to TimedRecord.startMillis. nanoTime goes to both startNanos and this class's
     * nanoTime, and setNanoTime changes only the latter.
     */
    public PageRecord(String pageName, long startTime, long pageStartTime, long nanoTime) {
        super(startTime, nanoTime);
        this.pageStartTime = pageStartTime;
        this.pageName = pageName;
        this.nanoTime = nanoTime;
    }

    public String getPageName() {
        return pageName;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public void setNanoTime(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    public void setPauseTime(long pauseTime) {
        this.pauseTime = pauseTime;
    }

    public long getPauseTime() {
        return pauseTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setPageStartTime(long pageStartTime) {
        this.pageStartTime = pageStartTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
