/*
 * Listener that ConfigManager.update hands to UploadTask: a loaded ConfigData becomes the owner's
 * cached config and is persisted, while the finish callback does nothing.
 */
package com.zaltavia.statistics.config;

import com.zaltavia.statistics.core.callback.ConfigListener;

/**
 * 收到配置后交给 ConfigManager 保存
 */
class ConfigUpdater extends ConfigListener {

    final ConfigManager owner;


    ConfigUpdater(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigFinished() {
        //do nothing
    }

    @Override
    public void onConfigLoaded(ConfigData config) {
        this.owner.config = config;
        owner.saveConfig(config);
    }
}
