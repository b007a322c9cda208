package com.zaltavia.statistics.core;

import com.zaltavia.statistics.core.event.ResumeEvent;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * Main-thread form of onResume's async branch: the resume is timed when this runs.
 */
class ResumeTask extends AsyncJob {

    final AgentManager manager;

    ResumeTask(AgentManager manager) {
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        manager.sendResume(new ResumeEvent(System.currentTimeMillis(), System.nanoTime(), false));
    }
}
