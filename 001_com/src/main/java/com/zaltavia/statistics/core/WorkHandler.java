/*
 * Handler bound to the looper passed in. It forwards its one known message to AgentManager.
 */
package com.zaltavia.statistics.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Worker-thread handler. Message 599 is the delayed upload that AppEventCountListener schedules.
 */
class WorkHandler extends Handler {

    final AgentManager manager;

    WorkHandler(AgentManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value is dropped without effect.
        if (msg.what == 599) {
            manager.uploadIfAllowed();
        }
    }
}
