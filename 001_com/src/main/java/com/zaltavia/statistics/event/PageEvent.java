package com.zaltavia.statistics.event;

/**
 * Events of kind 3, which RecordFactory maps to a PageEventRecorder. The session id stays null
 * until it is set.
 */
public abstract class PageEvent extends BaseEvent {

    private String name;

    private boolean pending = false;

    private String sessionId;

    /**
     * Timestamps the event at creation through BaseEvent's no-argument constructor.
     */
    protected PageEvent(String name) {
        this.name = name;
    }

    protected PageEvent(String name, long millis, long nano) {
        super(millis, nano);
        this.name = name;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }


    @Override
    public int getKind() {
        return 3;
    }
}
