package com.zaltavia.statistics.event2;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.util.CommonUtil;

import java.util.Map;

/**
 * Collects an event's fields before turning them into an AppEvent.
 */
public class EventDraft {

    private String name = "";
    private String sessionId = "";
    /**
     * Null until setParams is called; it is passed as is to CommonUtil.toJsonString.
     */
    private Map<String, Object> params = null;
    private long duration;

    public void setName(String name) {
        if (name == null) {
            return;
        }
        this.name = name;
    }

    public void setDuration(long d) {
        duration = d;
    }

    public void setSessionId(String sessionId) {
        if (sessionId == null) {
            return;
        }
        this.sessionId = sessionId;
    }

    public void setParams(Map<String, Object> map) {
        params = map;
    }


    public AppEvent toLogEntry(Context c) {
        AppEvent log = new AppEvent();
        log.setEventId(name);
        // The draft's own session id becomes the event session id. The record's session id is
        // AgentManager's current one at conversion time.
        log.setEventLabel(sessionId);
        log.setStartTime(duration);
        log.setParaMap(CommonUtil.toJsonString(params));
        log.setSessionId(AgentManager.getInstance(c).getSessionId());
        return log;
    }
}
