package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.factory.RecordFactory;

public class DataSaveTask extends AsyncJob {
    private Context context;

    private BaseEvent event;

    public DataSaveTask(Context context, BaseEvent event) {
        this.context = context;
        this.event = event;
    }

    @Override
    protected void doWork() {
        RecordFactory.obtainRecorder(context,event).save(event);
    }
}
