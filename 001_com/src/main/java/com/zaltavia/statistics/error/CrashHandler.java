/*
 * Handles uncaught exceptions by reporting the crash and then passing it on. The handler is a
 * singleton that is created on the first call to getInstance. When an uncaught throwable arrives,
 * it logs the thread and asks AgentManager to stop the app session. If collection is enabled, it
 * also asks AgentManager to record the crash. It then hands the throwable to the handler that was
 * the default when the singleton was built, or exits the process if there was none.
 */
package com.zaltavia.statistics.error;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.LogUtils;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = CrashHandler.class.getName();

	/**
	 * Read when the singleton is constructed, so this holds whatever default handler existed at
	 * that moment.
	 */
	private UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler(); // 系统默认的UncaughtException处理类
	/**
	 * Static and atomic, so setEnabled from any thread affects the next crash; it only gates
	 * onCrash, never onAppStop.
	 */
	private static AtomicBoolean enabled = new AtomicBoolean(true); // 是否开启崩溃采集

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance(Context context) {
		// The context argument is unused; the single instance is created once, on first call,
		// through the holder's class initialization.
		return CrashHandlerHolder.INSTANCE;
	}

	/**
	 * Built on first use, when InitTask installs the handler.
	 */
	private static class CrashHandlerHolder {
		static final CrashHandler INSTANCE = new CrashHandler();
	}

	/**
	 * 设置是否采集崩溃日志
	 * @param mEnabled true为采集，其他为不采集
	 */
	public static void setEnabled(boolean mEnabled) {
		enabled.set(mEnabled);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.debug(TAG,
				LogUtils.formatCaller("uncaughtException") + " thead  " + thread.getName() + " " + ex.toString());
		// 收集错误信息
		reportCrash(ex);
		// Delegating after reporting keeps the previous handler's behaviour; without one, the
		// process is ended directly.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			CommonUtil.exitProcess();
		}
	}

	/**
	 * 自定义错误处理,收集错误信息
	 */
	private void reportCrash(Throwable ex) {

		if (ex == null) {
			return;
		}

		AgentManager manager;
		try {
			manager = AgentManager.requireInstance();
			// 发生crash时先调用onAppStop方法
			manager.onAppStop();
			// 根据配置判断是否收集崩溃日志
			if (enabled.get()) {
				manager.onCrash(ex);
			}
		} catch (AgentException e) {
			LogUtils.error(TAG, LogUtils.formatCaller("handleCrash") + e.toString());
		}
	}
}
