/*
 * Installs a process-wide uncaught-exception handler that first passes the throwable to
 * StatisticsService and then lets the previously installed handler finish the crash. The single
 * instance comes from getInstance. init runs once under the sObject lock: it reads the provider
 * authority from the app's YJ_APP_ID meta-data, then fills in MyContentProvider's authority, Uri
 * matcher and table Uris, in that order. setReportUncaughtException(false) makes the handler skip
 * the statistics step.
 */
package com.zaltavia.statistics.exception;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zaltavia.statistics.StatisticsService;
import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

/**
 * CrashHandler实现Thread.UncaughtExceptionHandler接口 当程序在运行时发生未捕获的异常，由该类来接管程序，将异常交给统计服务处理
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {


    /**
     * TAG
     */
    public static final String TAG = CrashHandler.class.getName();

    /**
     * DEBUG
     */
    public static final boolean DEBUG = true;

    /**
     * 获取默认的未捕获异常的处理器
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    /**
     * mContext
     */
    private Context mContext;

    /**
     * CrashHandler实例
     */
    private static CrashHandler sCrashHandlerInstance = null;

    /**
     * 是否初始化，防止多次初始化
     */
    private static volatile boolean sIsInited = false;

    /**
     * 是否将未捕获的异常交给统计服务处理
     */
    private static boolean sIsReportUncaughtException = true;

    /**
     * sObject锁
     */
    private static Object sObject = new Object();

    /**
     * 私有化构造函数
     */
    private CrashHandler() {

    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        // mDefaultHandler is captured when this instance is built. That happens before init
        // installs the instance, so the field holds whatever handler was active before.
        synchronized (sObject) {
            if (sCrashHandlerInstance == null) {
                sCrashHandlerInstance = new CrashHandler();
            }
            return sCrashHandlerInstance;
        }
    }

    /**
     * 设置是否上报异常栈
     *
     * @param isReportUncaughtException isReportUncaughtException
     */
    public static void setReportUncaughtException(boolean isReportUncaughtException) {
        sIsReportUncaughtException = isReportUncaughtException;
    }


    /**
     * 初始化
     *
     * @param ctx context
     */
    public void init(Context ctx) {
        // Unlocked fast path on the volatile flag, rechecked under the lock so that concurrent
        // first calls initialize only once. Later calls ignore their Context.
        if (sIsInited) {
            return;
        }
        synchronized (sObject) {
            if (!sIsInited) {
            	LogUtils.log(TAG, Utils.getFunctionName() + " SDK Version Name: " + "1.1.0.j");
                mContext = ctx;
                Thread.setDefaultUncaughtExceptionHandler(this);
                // getAppID needs mContext, which is set above, and initUriMatcher reads
                // sAuthority, so these steps must keep this order. If getAppID throws, sIsInited
                // stays false while this handler is already installed.
                MyContentProvider.sAuthority = getAppID();
                MyContentProvider.initUriMatcher();
                MyContentProvider.sContentUriSession = Uri.parse(
                        "content://" + MyContentProvider.sAuthority + "/session");
                MyContentProvider.sContentUriActivity = Uri.parse(
                        "content://" + MyContentProvider.sAuthority + "/activity");
                MyContentProvider.sContentUriAppEvent = Uri.parse(
                        "content://" + MyContentProvider.sAuthority + "/app_event");
                MyContentProvider.sContentUriErrorReport = Uri.parse(
                        "content://" + MyContentProvider.sAuthority + "/error_report");
                sIsInited = true;
            }
        }
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        if (DEBUG) {
            LogUtils.logd(TAG, Utils.getThreadName() + " defaultHandler = " + mDefaultHandler + ",this = " + this);
        }
        // handleException always returns false, so whenever a previous handler exists it is called
        // after reporting. The sleep-and-kill branch runs only when no handler was installed
        // before.
        if (!handleException(ex) && null != mDefaultHandler) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            if (DEBUG) {
                LogUtils.logd(TAG, Utils.getThreadName() + "call default uncaught exception");
            }
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Sleep一会后结束程序
            try {
                // Three seconds pass before the process is killed, and an interrupt only cuts the
                // wait short. System.exit(10) follows killProcess as a second way to end the
                // process.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * 自定义错误处理,将异常交给统计服务处理.
     *
     * @param ex ex
     * @return 始终返回false
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        if (!sIsReportUncaughtException) {
            return false;
        }

        // The report runs through the StatisticsService singleton on the crashing thread, before
        // the default handler runs.
        StatisticsService.getInstance(mContext).handlerUncaughtException(mContext, ex);
        return false;
    }

    /**
     * 获取AppId
     *
     * @return String
     */
    public String getAppID() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            // Meta-data is included only because GET_META_DATA is passed. If the lookup fails, the
            // stack trace is printed and ai stays null.
            ai = packageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appkey = null;
        if (!Utils.isNull(ai) && !Utils.isNull(ai.metaData)) {
            appkey = ai.metaData.getString("YJ_APP_ID");
        } else {
            LogUtils.logd(TAG, "metadata is null");
            appkey = "";
        }
        // When Utils.isNull reports the key as missing, init fails with this exception, since the
        // value would otherwise become the provider authority.
        if (Utils.isNull(appkey)) {
            throw new RuntimeException(
                    "can't get appid (provider authoriry!) on manifest.xml meta-data");
        }
        return appkey;
    }


}
