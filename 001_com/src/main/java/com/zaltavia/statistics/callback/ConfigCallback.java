/*
 * Callback contract for configuration loading: one method receives the loaded CfgData and the
 * other signals that loading has finished.
 */
package com.zaltavia.statistics.callback;

import com.zaltavia.statistics.config.CfgData;

/**
 * 配置更新回调
 */
public abstract class ConfigCallback {

    public abstract void onConfigLoaded(CfgData cfg);

    public abstract void onDone();
}
