/*
 * Holds the figures of one session, namely id, start time, duration, is_launch, interval and
 * is_connected. It maps each figure to a ContentValues column of the same name, and toString
 * renders them for logs.
 */
package com.zaltavia.statistics.business.events;

import android.content.ContentValues;

public class SessionEvent extends BaseEvent {

    // 数据库中表对应字段 session_id
    private String mSessionId;

    // 数据库中表对应字段 start_time
    private long mStartTime;

    // 数据库中表对应字段 duration
    private int mDuration;

    // 数据库中表对应字段 is_launch
    private int mIsLaunch;

    // 数据库中表对应字段 interval
    private long mInterval;

    // 数据库中表对应字段 is_connected
    private int mIsConnected;

    public SessionEvent(String sessionId, long startTime, int duration,
            int isLaunch, long interval, int isConnected) {
        // Values are kept exactly as passed with no null check, so a null sessionId is written to
        // the session_id column as null.
        mSessionId = sessionId;
        mStartTime = startTime;
        mDuration = duration;
        mIsLaunch = isLaunch;
        mInterval = interval;
        mIsConnected = isConnected;
    }

    @Override
    public ContentValues toContentValues() {

        // The int fields go in as Integer values, while start time and interval are longs and go
        // in as Long.
        ContentValues values = new ContentValues();
        values.put("session_id", mSessionId);
        values.put("start_time", mStartTime);
        values.put("duration", mDuration);
        values.put("is_launch", mIsLaunch);
        values.put("interval", mInterval);
        values.put("is_connected",
                mIsConnected);

        return values;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(" ");
        sBuffer.append("sessionId:" + mSessionId);
        sBuffer.append(",startTime:" + mStartTime);
        sBuffer.append(",duration:" + mDuration);
        sBuffer.append(",isLaunch:" + mIsLaunch);
        sBuffer.append(",interval:" + mInterval);
        sBuffer.append(",isConnected:" + mIsConnected);
        sBuffer.append(" ");
        return sBuffer.toString();
    }
}
