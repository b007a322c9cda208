/*
 * Mutable state of one session: its id, start times from TimedRecord, resume, pause and end times,
 * duration, and user-triggered and active flags. It only holds values. Setters do no checks, and
 * callers decide in what order values are set.
 */
package com.zaltavia.statistics.core;

/**
 * 页面实体类，含页面标识以及页面开始时间
 */
public class SessionState extends TimedRecord {

    /**
     * The time fields stay -1 until set.
     */
    private String sessionId = "";

    /**
     * False until setUserTriggered changes it.
     */
    private boolean userTriggered = false;

    /**
     * Held as an int, while every timestamp here is a long.
     */
    private int duration = 0;

    private long resumeTime = -1;

    private long nanoTime = -1;

    /**
     * A value of -1 means setPauseTime has not run yet.
     */
    private long pauseTime = -1;

    /**
     * A value of -1 means setEndTime has not run yet.
     */
    private long endTime = -1;

    /**
     * False at construction. Only setActive changes it.
     */
    private boolean active = false;

    /**
     * startTime goes to TimedRecord.startMillis. nanoTime goes to both startNanos and this class's
     * nanoTime, and setNanoTime changes only the latter.
     */
    public SessionState(String sessionId, long startTime, long resumeTime, long nanoTime) {
        super(startTime, nanoTime);
        this.resumeTime = resumeTime;
        this.sessionId = sessionId;
        this.nanoTime = nanoTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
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

    public void setResumeTime(long resumeTime) {
        this.resumeTime = resumeTime;
    }

    public boolean isUserTriggered() {
        return userTriggered;
    }

    public void setUserTriggered(boolean userTriggered) {
        this.userTriggered = userTriggered;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

}
