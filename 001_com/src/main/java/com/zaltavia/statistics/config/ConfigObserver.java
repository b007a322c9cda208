/*
 * Callback that is handed the loaded CfgData once config loading completes.
 */
package com.zaltavia.statistics.config;

/**
 * 配置加载完成的观察者
 */
public interface ConfigObserver {

    void onConfigLoaded(CfgData cfg);
}
