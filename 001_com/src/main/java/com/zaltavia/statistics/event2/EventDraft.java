/*
 * Collects a custom event's name, label, time and parameter map and turns them into an AppEvent
 * via toLogEntry. A null name or label is ignored, so each stays "". The time is 0 unless setTime
 * runs, and the parameter map is passed to CommonUtil.toJsonString as given, null included.
 */
package com.zaltavia.statistics.event2;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.util.CommonUtil;

import java.util.Map;

public class EventDraft {

    private String name = "";
    private String label = "";
    private Map<String, Object> params = null;
    private long time;

    public void setName(String name) {
        if (name == null) {
            return;
        }
        this.name = name;
    }

    public void setTime(long t) {
        time = t;
    }

    public void setLabel(String label) {
        if (label == null) {
            return;
        }
        this.label = label;
    }

    public void setParams(Map<String, Object> map) {
        params = map;
    }


    public AppEvent toLogEntry(Context c) {
        AppEvent log = new AppEvent();
        log.setEventId(name);
        // The draft's label becomes the event label. The record's session id is AgentManager's
        // current one at conversion time.
        log.setEventLabel(label);
        log.setStartTime(time);
        // The map is turned into a string here, so changes made to it after toLogEntry do not
        // reach the event.
        log.setParaMap(CommonUtil.toJsonString(params));
        log.setSessionId(AgentManager.getInstance(c).getSessionId());
        return log;
    }
}
