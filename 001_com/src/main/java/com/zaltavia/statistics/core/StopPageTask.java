package com.zaltavia.statistics.core;

import com.zaltavia.statistics.task.AsyncJob;

/**
 * Main-thread form of onAppStop: stops the current page there.
 */
class StopPageTask extends AsyncJob {

    final AgentManager manager;

    StopPageTask(AgentManager manager) {
        this.manager = manager;
    }

    @Override
    protected void doWork() {
        manager.stopCurrentPage();
    }
}
