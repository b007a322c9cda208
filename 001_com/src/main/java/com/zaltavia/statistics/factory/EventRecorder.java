package com.zaltavia.statistics.factory;

import android.content.Context;

import com.zaltavia.statistics.event.BaseEvent;

/**
 * Records one kind of event, then hands its parent to the recorder of the parent's kind.
 */
public abstract class EventRecorder {

    protected Context context;

    protected EventRecorder(Context context) {
        this.context = context;
    }

    public void save(BaseEvent event) {
        record(event);
        BaseEvent parent = event.getParent();
        if (parent != null) {
            RecordFactory.obtainRecorder(context, parent).save(parent);
        }
    }

    protected abstract void record(BaseEvent event);
}
