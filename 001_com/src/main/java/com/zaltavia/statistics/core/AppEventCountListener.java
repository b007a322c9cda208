package com.zaltavia.statistics.core;

import com.zaltavia.statistics.callback.RecordListener;
import com.zaltavia.statistics.config.ConfigManager;

class AppEventCountListener extends RecordListener {

        final AgentManager manager;

        AppEventCountListener(AgentManager manager) {
            this.manager = manager;
        }

        /**
         * Each insert cancels any pending upload. A new one is scheduled only when the row count
         * reaches the configured app event count and uploading is allowed.
         */
        @Override
        public void onRecordAdded(long count) {
            manager.cancelPendingUpload();
            if (isUploadCountReached(count) && manager.canUpload()) {
                manager.schedulePendingUpload();
            }
        }

        @Override
        public void onRecordRemoved(long count) {
        }

        /**
         * Inclusive: a count equal to the configured one counts as reached.
         */
        private boolean isUploadCountReached(long count) {
            boolean result = false;
            if (count >= ConfigManager.getInstance(
                    manager.context).getConfig().getAppEventCountWhenCheckUpload()) {
                result = true;
            }
            return result;
        }
    }
