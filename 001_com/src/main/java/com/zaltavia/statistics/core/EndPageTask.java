/*
 * Main-thread job posted by AgentManager when onPageEnd is called off the main thread. It replays
 * endPage with the activity and page name captured at posting time.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;

import com.zaltavia.statistics.task.AsyncJob;

class EndPageTask extends AsyncJob {

        final Activity activity;
        final String pageName;
        final AgentManager manager;

        EndPageTask(AgentManager manager, Activity activity, String pageName) {
            this.manager = manager;
            this.activity = activity;
            this.pageName = pageName;
        }

        @Override
        protected void doWork() {
            manager.endPage(activity, pageName);
        }
    }
