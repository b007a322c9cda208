package com.zaltavia.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.LogUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ZaltaViaAgent {
    private static final String TAG = ZaltaViaAgent.class.getSimpleName();
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static AtomicBoolean uploadEnabledWhenWifi = new AtomicBoolean(true);
    private static AtomicBoolean uploadEnabledWhenDataConnection = new AtomicBoolean(true);

    private static boolean isInitialized() {
        return initialized.get();
    }

    private static boolean isNotInitialized() {
        return !isInitialized();
    }

    private static void markInitialized() {
        initialized.set(true);
    }

    public static synchronized void init(Context context) {
        try {
            if (isInitialized()) {
                return;
            }
            init(context, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void init(Context context, String appId, String channelId) {
        try {
            if (isInitialized()) {
                return;
            }
            if (context == null) {
                LogUtils.info(TAG, "init , context is null");
                return;
            }

            AgentManager.setAppId(appId);
            AgentManager.setChannelId(channelId);
            setupApplicationContext(context);
            markInitialized();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setupApplicationContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            LogUtils.info(TAG, "application is null");
            AgentManager.init(context);
        } else {
            AgentManager.init(applicationContext);
        }
    }

    @Deprecated
    public static void onResume(Context context) {
        try {
            if (context == null) {
                LogUtils.info(TAG, "onResume , context is null");
                return;
            }
            // ensure setup
            init(context);
            String name = CommonUtil.getPageName(context);
            AgentManager.requireInstance().onResume(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void onPause(Context context) {
        try {
            if (context == null) {
                LogUtils.info(TAG, "onPause , context is null");
                return;
            }
            if (isNotInitialized()) {
                LogUtils.info(TAG, "onPause , SDK not initialized");
                return;
            }
            String name = CommonUtil.getPageName(context);
            AgentManager.requireInstance().onPause(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPageStart(Activity activity, String pageName) {
        try {
            if (activity == null) {
                LogUtils.info(TAG, "onPageStart , activity is null");
                return;
            }
            if (TextUtils.isEmpty(pageName)) {
                LogUtils.info(TAG, "onPageStart , pageName is null");
                return;
            }
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("onPageStart") + "SDK not init");
                return;
            }
            AgentManager.requireInstance().onPageStart(activity, pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onPageStart(Context context, String pageName) {
        try {
            if (context == null) {
                LogUtils.info(TAG, "onPageStart , context is null");
                return;
            }
            if (TextUtils.isEmpty(pageName)) {
                LogUtils.info(TAG, "onPageStart , pageName is null");
                return;
            }
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("onPageStart") + "SDK not init");
                return;
            }

            if (context instanceof Activity) {
                AgentManager.requireInstance().onPageStart((Activity) context, pageName);
            } else {
                AgentManager.requireInstance().onPageStart(pageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void onPageEnd(Activity activity, String pageName) {
        try {
            if (activity == null) {
                LogUtils.info(TAG, "onPageEnd , activity is null");
                return;
            }
            if (TextUtils.isEmpty(pageName)) {
                LogUtils.info(TAG, "onPageEnd , pageName is null");
                return;
            }
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("onPageEnd") + "SDK not init");
                return;
            }
            AgentManager.requireInstance().onPageEnd(activity, pageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        try {
            if (context == null) {
                LogUtils.info(TAG, "onPageEnd , context is null");
                return;
            }
            if (TextUtils.isEmpty(pageName)) {
                LogUtils.info(TAG, "onPageEnd , pageName is null");
                return;
            }
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("onPageEnd") + "SDK not init");
                return;
            }

            if (context instanceof Activity) {
                AgentManager.requireInstance().onPageEnd((Activity) context, pageName);
            } else {
                AgentManager.requireInstance().onPageEnd(pageName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, "");
    }

    public static void onEvent(Context context, String eventId, String eventLabel) {
        onEvent(context, eventId, eventLabel, null);
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> params) {

        try {
            if (TextUtils.isEmpty(eventId)) {
                LogUtils.info(TAG, "onEvent , eventId is null");
                return;
            }
            if (isNotInitialized()) {
                LogUtils.info(TAG, "onEvent , SDK not initialized");
                return;
            }
            AgentManager.requireInstance().onEvent(eventId, eventLabel, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onError(Context context, Throwable throwable) {
        try {
            if (isNotInitialized()) {
                LogUtils.info(TAG, "onError , SDK not initialized");
                return;
            }
            if (throwable == null) {
                LogUtils.info(TAG, "onError ,throwable is null");
                return;
            }

            AgentManager.requireInstance().onCrash(throwable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUploadEnabledWhenWifi(boolean isUploadable) {
        uploadEnabledWhenWifi.set(isUploadable);
    }

    public static boolean isUploadEnabledWhenWifi() {
        return uploadEnabledWhenWifi.get();
    }

    /**
     * 设置是否捕获未捕获异常
     */
    public static void setReportUncaughtExceptions(boolean isCrashEnabled) {
        try {
            if (isNotInitialized()) {
                LogUtils.info(TAG, "setReportUncaughtExceptions , SDK not initialized");
                return;
            }
            LogUtils.debug(TAG, LogUtils.formatCaller("setReportUncaughtExceptions") + isCrashEnabled);
            AgentManager.requireInstance().setCrashReportEnabled(isCrashEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否允许在移动数据网络下上传数据，默认该参数为true
     */
    public static void setUploadEnabledWhenDataConnection(boolean useDataConnection) {
        uploadEnabledWhenDataConnection.set(useDataConnection);
    }

    public static boolean isUploadEnabledWhenDataConnection() {
        return uploadEnabledWhenDataConnection.get();
    }

    /**
     * 设置是否关联用户体验改进计划
     */
    public static void setAssociateUserImprovementPlan(Context context, boolean enabled) {
        try {
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("setAssociateUserImprovementPlan") + "SDK not init");
                return;
            }
            AgentManager.setImprovementEnabled(enabled);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置会话延续的时长，单位为毫秒。
     */
    public static void setContinueSessionMillis(long continueSessionMillis) {
        try {
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("setContinueSessionMillis") + "SDK not init");
                return;
            }

            AgentManager.requireInstance().setSessionInterval(continueSessionMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppID() {
        return AgentManager.getAppId();
    }

    public static String getChannelID() {
        return AgentManager.getChannelId();
    }

    public static String getSDKVersion() {
        return AgentManager.getSdkVersion();
    }

    public static void setLocationEnabled(boolean enabled) {
        try {
            if (isNotInitialized()) {
                LogUtils.info(TAG, LogUtils.formatCaller("setLocationEnabled") + "SDK not init");
                return;
            }
            AgentManager.requireInstance().applyUserImprovement(enabled);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
