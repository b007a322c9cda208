/*
 * Runs an upload only when the manager reports the app is not resumed; returning to the app before
 * the job runs skips it.
 */
package com.zaltavia.statistics.task;

import com.zaltavia.statistics.core.AgentManager;

public class BackgroundUploadTask extends AsyncJob {
    private AgentManager sdk;

    public BackgroundUploadTask(AgentManager sdk) {
        this.sdk = sdk;
    }

    @Override
    protected void doWork() {
        // Checked when the job runs, not when it is queued.
        if (sdk.isResumed()) {
            return;
        }
        sdk.uploadIfAllowed();
    }

    @Override
    protected void cleanup() {

    }
}
