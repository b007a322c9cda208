package com.zaltavia.statistics.event;

/**
 * Events of kind 3, which RecordFactory maps to a PageEventRecorder. The activity name stays
 * null until it is set.
 */
public abstract class PageEvent extends BaseEvent {

    private String name;

    private boolean pending = false;

    private String activityName;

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

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getName() {
        return name;
    }


    @Override
    public int getKind() {
        return 3;
    }
}
