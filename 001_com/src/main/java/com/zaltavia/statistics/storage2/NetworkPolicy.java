package com.zaltavia.statistics.storage2;

import android.content.Context;

import com.zaltavia.statistics.config.CfgData;
import com.zaltavia.statistics.config.ConfigManager;

/**
 * Priorities used here: 1 below the global threshold, 3 at or above a threshold, 2 below the plain
 * threshold, and 4 when the config is disabled.
 */
public class NetworkPolicy {
	/**
	 * 获取当前发送策略配置的优先级.
	 */
	public static int getPriority(Context context, long flow) {
		return resolvePriority(context, flow);
	}

	private static int resolvePriority(Context context, long flow) {
		return priorityFor(flow, getNetworkConfig(context).getTableMaxNumber());
	}

	private static CfgData getNetworkConfig(Context context) {
		return ConfigManager.getInstance(context).getConfig();
	}

	/**
	 * The comparison is inclusive. With a global threshold of 1000, a flow of 1000 gives 3 and a
	 * flow of 999 gives 1.
	 */
	private static int priorityFor(long flow, int globalThreshold) {
		if (flow >= globalThreshold) {
			return 3;
		}
		return 1;
	}

	/**
	 * 获取默认优先级,和getPriority一致
	 */
	public static int getDefaultPriority(Context context, long flow) {
		return resolvePriority(context, flow);
	}

	public static int getThresholdPriority(Context context, long flow) {
		if (flow >= getNetworkConfig(context).getTableMaxNumber()) {
			return 3;
		}
		return 2;
	}

	/**
	 * The enabled flag is checked first, so a disabled config returns 4 whatever the flow.
	 */
	public static int getPriorityWithFallback(Context context, long flow) {
		if (isDisconnected(context)) {
			return 4;
		}
		return resolvePriority(context, flow);
	}

	/**
	 * "Connected" here means the config's enabled flag, not the device's network state.
	 */
	public static boolean isConnected(Context context) {
		return getNetworkConfig(context).getEnableStatisticsActivity() != 0;
	}

	public static boolean isDisconnected(Context context) {
		return !isConnected(context);
	}
}
