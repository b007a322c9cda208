package com.zaltavia.statistics.core;

import com.zaltavia.statistics.core.event.PauseEvent;
import com.zaltavia.statistics.task.AsyncJob;

/**
 * Main-thread form of onPause's async branch: the pause is timed when this runs.
 */
class PauseTask extends AsyncJob {

    final AgentManager manager;

    PauseTask(AgentManager manager) {
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        manager.sendPause(new PauseEvent(System.currentTimeMillis(), System.nanoTime(), false));
    }
}
