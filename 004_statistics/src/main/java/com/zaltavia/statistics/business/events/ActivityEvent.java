/*
 * Holds one page-level statistics record and turns it into a ContentValues row keyed name,
 * start_time, duration, session_id, refer and realtime. Fields are set only in the constructor, so
 * each instance keeps the values it was built with; toContentValues reads them for storage and
 * toString for logging.
 */
package com.zaltavia.statistics.business.events;

import android.content.ContentValues;

import com.zaltavia.statistics.util.Utils;

public class ActivityEvent extends BaseEvent {

    /**
     * 打点页面的名称
     */
    private String name;

    /**
     * 打点的开始时间
     */
    private long startTime;

    /**
     * 打点的时间间隔
     */
    private int duration;

    /**
     * 打点所在的Session的ID
     */
    private String sessionId;

    /**
     * 打点页面的来源页面
     */
    private String refer;

    /**
     * 发生打点的精确时间
     */
    private long realTime;

    public ActivityEvent(String name, long startTime, int duration,
            String sessionId, String refer, long realtime) {
        // check if there has null.
        if (Utils.isNull(name)) {
            name = "";
        }

        if (Utils.isNull(refer)) {
            refer = "";
        }

        this.name = name;
        this.startTime = startTime;
        this.duration = duration;
        this.sessionId = sessionId;
        this.refer = refer;
        realTime = realtime;
    }

    /**
     * 封装了name, startTime, duration, sessionId, refer, realTime等属性
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Each key becomes a column name of the resulting row, so renaming one changes where the
        // value lands.
        values.put("name", name);
        values.put("start_time", startTime);
        values.put("duration", duration);
        values.put("session_id", sessionId);
        values.put("refer", refer);
        values.put("realtime", realTime);
        return values;
    }

    @Override
    public String toString() {
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(" ");
        sBuffer.append("name:" + name);
        sBuffer.append(",startTime:" + startTime);
        sBuffer.append(",duration:" + duration);
        sBuffer.append(",sessionId:" + sessionId);
        sBuffer.append(",refer:" + refer);
        sBuffer.append(",realTime:" + realTime);
        sBuffer.append(" ");
        return sBuffer.toString();
    }
}
