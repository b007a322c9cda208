/*
 * Describes one page view (name, start time, duration, host activity and session id) independently
 * of Record and its tables. toJsonString gives the raw fields as JSON and toString returns the
 * same text. toReport wraps them in an AppEvent with id "newPage" whose parameter map holds the
 * page fields, then lets CommonUtil.fillEventInfo complete it.
 */
package com.zaltavia.statistics.event2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRecord {

    private String name = "";
    private long startTime;
    private long duration = 0;
    private String activity = "";
    private String sessionId = "";

    public PageRecord() {
        // The no-argument constructor stamps the current wall-clock time; the other constructor
        // takes the start time it is given.
        startTime = System.currentTimeMillis();
    }

    public PageRecord(String n, long millis) {
        if (!TextUtils.isEmpty(n)) {
            name = n;
        }
        startTime = millis;
    }

    public void setDuration(long duration) {
        // Zero or negative durations are ignored, so duration keeps its previous value, 0 for a
        // new record.
        if (duration <= 0) {
            return;
        }
        this.duration = duration;
    }

    public void setSessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        this.sessionId = sessionId;
    }

    public void setActivity(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return;
        }
        activity = activityName;
    }

    public String toJsonString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", name);
            jo.put("start_time", startTime);
            jo.put("activity", activity);
            jo.put("session_id", sessionId);
            jo.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public AppEvent toReport(Context ctx) {

        AppEvent log = new AppEvent();

        log.setEventId("newPage");
        log.setStartTime(startTime);
        log.setSessionId(sessionId);

        Map<String, Object> params = new HashMap();
        params.put("activity", activity);
        params.put("name", name);
        // In the report the start time is formatted via TimeUtil, whereas toJsonString keeps it as
        // raw milliseconds.
        params.put("start_time", TimeUtil.formatTime(startTime));
        params.put("duration", duration);
        log.setParaMap(CommonUtil.toJsonString(params));

        CommonUtil.fillEventInfo(log, ctx);

        return log;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
