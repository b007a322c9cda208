/*
 * Runs AgentManager's startup steps in a fixed order: app and channel IDs, user settings, crash
 * handler, session interval, SDK utils, network, device, version name, event count listener,
 * first-init flag, and finally an optional upload. A StatisticsException from any step skips the
 * rest and logs the app key message. Any other exception only prints its stack trace, so the
 * remaining steps are skipped there as well.
 */
package com.zaltavia.statistics.core;

import android.content.Context;

import com.zaltavia.statistics.error.StatisticsException;
import com.zaltavia.statistics.util.LogUtils;

/**
 * 异步初始化
 */
class InitTask implements Runnable {
    final AgentManager manager;
    private Context context;

    public InitTask(AgentManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {

        try {
            AgentManager.initAppId(context);
            AgentManager.initChannelId(context);
            manager.initUserSettings();
            AgentManager.initCrashHandler(context);

            manager.loadSessionInterval();

            AgentManager.initSdkUtils(context);
            manager.setupNetwork(context);
            manager.setupDevice(context);

            AgentManager.initAppVersionName(context);

            manager.registerAppEventCountListener();

            // Has to run before the isFirstInit check below, which reads the value it loads.
            manager.loadFirstInit();

            // Data is uploaded here only when canUpload() is true and isFirstInit() is false.
            if (manager.canUpload() && !manager.isFirstInit()) {
                manager.uploadData();
            }


            // Only logged when every step above completed without throwing.
            LogUtils.info("ZaltaViaManager", "init completed," + " APP ID is " + AgentManager.appId
                    + " current version = " + AgentManager.getSdkVersion());
        } catch (StatisticsException e) {
            LogUtils.info("ZaltaViaManager", "app key is null");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
