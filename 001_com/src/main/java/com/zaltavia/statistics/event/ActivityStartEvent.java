package com.zaltavia.statistics.event;

/**
 * Activity event of category 1. Its refer is the previous activity passed to the constructor.
 */
public class ActivityStartEvent extends ActivityEvent {

    public ActivityStartEvent(String activityName, String refer, long millis, long nano) {
        super(activityName, millis, nano);
        this.refer = refer;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    private String refer;

    public String getRefer() {
        return refer;
    }
}
