package com.zaltavia.statistics.storage2;

import android.content.Context;

import com.zaltavia.statistics.config.CfgData;
import com.zaltavia.statistics.config.ConfigManager;

/**
 * Priorities used here: 1 below the global threshold, 3 at or above a threshold, 2 below the plain
 * threshold, and 4 when the config is disabled.
 */
public class InsertPolicy {
	/**
	 * 获取当前发送策略配置的优先级.
	 */
	public static int getPriority(Context context, long count) {
		return resolvePriority(context, count);
	}

	private static int resolvePriority(Context context, long count) {
		return priorityFor(count, getConfig(context).getTableMaxNumber());
	}

	private static CfgData getConfig(Context context) {
		return ConfigManager.getInstance(context).getConfig();
	}

	/**
	 * The comparison is inclusive. With a global threshold of 1000, a count of 1000 gives 3 and a
	 * count of 999 gives 1.
	 */
	private static int priorityFor(long count, int globalThreshold) {
		if (count >= globalThreshold) {
			return 3;
		}
		return 1;
	}

	/**
	 * 获取默认优先级,和getPriority一致
	 */
	public static int getDefaultPriority(Context context, long count) {
		return resolvePriority(context, count);
	}

	public static int getThresholdPriority(Context context, long count) {
		if (count >= getConfig(context).getTableMaxNumber()) {
			return 3;
		}
		return 2;
	}

	/**
	 * The enabled flag is checked first, so a disabled config returns 4 whatever the count.
	 */
	public static int getPriorityWithFallback(Context context, long count) {
		if (isActivityStatisticsDisabled(context)) {
			return 4;
		}
		return resolvePriority(context, count);
	}

	public static boolean isActivityStatisticsEnabled(Context context) {
		return getConfig(context).getEnableStatisticsActivity() != 0;
	}

	public static boolean isActivityStatisticsDisabled(Context context) {
		return !isActivityStatisticsEnabled(context);
	}
}
