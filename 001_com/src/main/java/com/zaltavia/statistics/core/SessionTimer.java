package com.zaltavia.statistics.core;

import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.config.ConfigManager;

class SessionTimer extends RecordListener {

        final AgentManager manager;

        SessionTimer(AgentManager manager) {
            this.manager = manager;
        }

        /**
         * Each tick cancels any pending upload. A new one is scheduled only when the elapsed time
         * reaches the configured timeout and uploading is allowed.
         */
        @Override
        public void onTick(long timeInMillis) {
            manager.cancelPendingUpload();
            if (isSessionExpired(timeInMillis) && manager.canUpload()) {
                manager.schedulePendingUpload();
            }
        }

        @Override
        public void onIdle(long timeInMillis) {
        }

        /**
         * Inclusive: a tick equal to the timeout counts as expired.
         */
        private boolean isSessionExpired(long timeInMillis) {
            boolean result = false;
            if (timeInMillis >= ConfigManager.getInstance(
                    manager.context).getConfig().getAppEventCountWhenCheckUpload()) {
                result = true;
            }
            return result;
        }
    }
