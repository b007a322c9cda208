/*
 * Carries the result of a configuration fetch back into ConfigManager. On load it replaces the
 * manager's in-memory config, passes the new value to the observer if one is set, and persists it
 * to SharedPreferences. Completion needs no action.
 */
package com.zaltavia.statistics.config;

import com.zaltavia.statistics.callback.ConfigCallback;

/**
 * 配置文件回调
 */
class ConfigLoadCallback extends ConfigCallback {

    /**
     * Manager whose package-private config and observer fields this callback writes directly.
     */
    final ConfigManager owner;

    ConfigLoadCallback(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigLoaded(CfgData cfg) {
        owner.config = cfg;
        if (owner.observer != null){
            owner.observer.onConfigLoaded(cfg);
        }
        owner.saveConfig(cfg);
    }

    @Override
    public void onDone() {
    }
}
