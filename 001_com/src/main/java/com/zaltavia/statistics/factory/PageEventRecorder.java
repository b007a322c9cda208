/*
 * Recorder for page events. On each call it looks up the PageObserver through AgentManager and
 * sends page starts to onNewPage and page ends to onPageChange.
 */
package com.zaltavia.statistics.factory;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.PageObserver;
import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.PageStartEvent;
import com.zaltavia.statistics.event.PageEndEvent;

/**
 * Page starts and ends become "newPage" app events.
 */
class PageEventRecorder extends EventRecorder {

    PageEventRecorder(Context context) {
        super(context);
    }

    @Override
    protected void record(BaseEvent event) {
        PageObserver pages = AgentManager.getInstance(context).getPageObserver();
        // Events of any other class fall through unhandled. EventRecorder.save still saves the
        // parent afterwards.
        if (event instanceof PageStartEvent) {
            pages.onNewPage((PageStartEvent) event);
        } else if (event instanceof PageEndEvent) {
            pages.onPageChange((PageEndEvent) event);
        }
    }
}
