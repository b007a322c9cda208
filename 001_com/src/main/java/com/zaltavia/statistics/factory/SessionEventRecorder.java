/*
 * Recorder for session events. On each call it looks up the SessionObserver through AgentManager
 * and hands resumes and pauses to it.
 */
package com.zaltavia.statistics.factory;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.SessionObserver;
import com.zaltavia.statistics.core.event.PauseEvent;
import com.zaltavia.statistics.core.event.ResumeEvent;
import com.zaltavia.statistics.event.BaseEvent;

/**
 * Resume and pause events drive the session.
 */
class SessionEventRecorder extends EventRecorder {

    SessionEventRecorder(Context context) {
        super(context);
    }

    @Override
    protected void record(BaseEvent event) {
        SessionObserver sessions = AgentManager.getInstance(context).getSessionObserver();
        // The checks are by instanceof, so a subclass of either event takes the same path.
        // Anything else is ignored.
        if (event instanceof ResumeEvent) {
            sessions.handleSessionResume((ResumeEvent) event);
        } else if (event instanceof PauseEvent) {
            sessions.handleSessionPause((PauseEvent) event);
        }
    }
}
