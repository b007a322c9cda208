package com.zaltavia.statistics.core;

import android.app.Activity;

import com.zaltavia.statistics.task.AsyncJob;

/**
 * Posted to the main handler when async mode is off, and runs startPage there with the
 * stored arguments.
 */
class StartPageTask extends AsyncJob {

        final Activity activity;
        final String pageName;
        final AgentManager manager;

        StartPageTask(AgentManager manager, Activity activity, String pageName) {
            this.manager = manager;
            this.activity = activity;
            this.pageName = pageName;
        }

        @Override
        protected void doWork() {
            manager.startPage(activity, pageName);
        }
    }
