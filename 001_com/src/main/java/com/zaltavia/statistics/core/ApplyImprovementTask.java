/*
 * Worker-thread job that starts the shared location collector when the improvement option is
 * enabled and stops it when the option is disabled.
 */
package com.zaltavia.statistics.core;

import com.zaltavia.statistics.cell.LocationCollector;
import com.zaltavia.statistics.task.AsyncJob;

class ApplyImprovementTask extends AsyncJob {

        final boolean enabled;
        final AgentManager manager;

        ApplyImprovementTask(AgentManager manager, boolean improvementState) {
            this.manager = manager;
            this.enabled = improvementState;
        }

        @Override
        protected void doWork() {
            if (enabled) {
                LocationCollector.getInstance(manager.context).start();
            } else {
                LocationCollector.getInstance(manager.context).stop();
            }
        }
    }
