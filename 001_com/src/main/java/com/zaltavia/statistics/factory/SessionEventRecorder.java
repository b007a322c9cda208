package com.zaltavia.statistics.factory;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.PageObserver;
import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.ClickEvent;
import com.zaltavia.statistics.event.ExposureEvent;

/**
 * Page starts and ends become "newPage" app events.
 */
class SessionEventRecorder extends EventRecorder {

    SessionEventRecorder(Context context) {
        super(context);
    }

    @Override
    protected void record(BaseEvent event) {
        PageObserver pages = AgentManager.getInstance(context).getPageObserver();
        if (event instanceof ClickEvent) {
            pages.onNewPage((ClickEvent) event);
        } else if (event instanceof ExposureEvent) {
            pages.onPageChange((ExposureEvent) event);
        }
    }
}
