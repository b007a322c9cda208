/*
 * Sends statistics events through ZaltaViaAgent and computes a position code for a floating
 * bubble. send packs action, object, source and the current Constant.sAccount into a map and fires
 * it as an event named by the action, but only once GnCommonConfig.sIsInitSuccess is set. The
 * static pause and resume hooks add result and playerId to the platform's base info map and report
 * it as isCurrentApp around the agent's own lifecycle calls. calcAreaCode picks a portrait or
 * landscape grid from the configuration and returns a cell code, or -1.
 */
package com.obtatec.gamesdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.floatingwindow.FloatingWindowService;
import com.obtatec.gsp.service.GnCommplatformImplForBase;
import com.zaltavia.statistics.ZaltaViaAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisUtil {
	/**
	 * Of these keys, createParamsMap uses only ACTION, OBJECT, SOURCE and ACCOUNT.
	 */
	public static final String ACTION = "action";
	public static final String SOURCE = "source";
	public static final String OBJECT = "object";
	public static final String CLIENT_PKG = "client_pkg";
	public static final String ACCOUNT_NAME = "uname";
	public static final String ACCOUNT = "account";
	public static final String NETWORK = "network";
	public static final String PUBLIC_PARAMETER = "sp";
	public static final String BRAND = "brand";

	private static final String TAG = "StatisUtil";
	/**
	 * Created by the first get() and returned on every later call; the instance holds no fields of
	 * its own.
	 */
	private static StatisUtil sInstance = null;

	private StatisUtil() {

	}

	public static StatisUtil get() {
		if (sInstance == null) {
			sInstance = new StatisUtil();
		}
		return sInstance;
	}

	public void send(String action, String object) {
		// Uses an empty string, not null, as the source.
		send(action, object, "");
	}

	public void send(String action, String object, String source) {
		// Events sent before initialization are dropped, not queued, and leave only a verbose log
		// line.
		if (!GnCommonConfig.sIsInitSuccess) {
			Log.v(TAG, "ZaltaViaAgent is not initialized yet!");
			return;
		}

		Log.v(TAG, "statis send " + ACTION + "=" + action + " *** " + OBJECT + "=" + object + " *** "
				+ SOURCE + "=" + source + " *** " + ACCOUNT + "=" + Constant.sAccount);
		// Exceptions from the context lookup, the map building or the agent call are swallowed, so
		// a statistics failure does not reach the caller.
		try {
			Context context = FloatingWindowService.getAppContext();
			HashMap<String, Object> params = createParamsMap(action, object, source);
			// The action serves both as the event name and as the ACTION entry in the map.
			ZaltaViaAgent.onEvent(context, action, null, params);
		} catch (Exception e) {
		}

	}

	private HashMap<String, Object> createParamsMap(String action, String object, String source) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(ACTION, action);
		params.put(OBJECT, object);
		params.put(SOURCE, source);
		params.put(ACCOUNT, Constant.sAccount);
		return params;
	}

	/**
	 * Reports isCurrentApp with result false before pausing. zaltaviaOnResume reports true after
	 * resuming. Neither checks sIsInitSuccess the way send does.
	 */
	public static void zaltaviaOnPause() {
		Context context = FloatingWindowService.getAppContext();
		Map<String, Object> baseMap = ((GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(context))
				.getZaltaViaBaseInfoMap(context);
		baseMap.put("result", false);
		baseMap.put("playerId", Constant.sPlayerId);
		ZaltaViaAgent.onEvent(context, "isCurrentApp", null, baseMap);
		ZaltaViaAgent.onPause(context);
	}

	public static void zaltaviaOnResume() {
		Context context = FloatingWindowService.getAppContext();
		Map<String, Object> baseMap = ((GnCommplatformImplForBase) GnCommplatformImplForBase.getInstance(context))
				.getZaltaViaBaseInfoMap(context);
		baseMap.put("result", true);
		baseMap.put("playerId", Constant.sPlayerId);
		ZaltaViaAgent.onResume(context);
		ZaltaViaAgent.onEvent(context, "isCurrentApp", null, baseMap);
	}

	/**
	 * 计算气泡区域位置编码
	 */
	public static int calcAreaCode(Context context, int offsetX, int offsetY) {
		// Any other orientation value, such as undefined, falls through to -1.
		Configuration configuration = context.getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return calcPortraitAreaCode(offsetX, offsetY);
		} else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return calcLandscapeAreaCode(offsetX, offsetY);
		}

		return -1;
	}

	/**
	 * Splits the screen into four rows at -height/4, 0 and height/4 and three columns at -width/6
	 * and width/6, numbering 101 to 112 row by row from the most negative corner. Example on
	 * 1080x1920: offsetX 200 and offsetY -100 give row two (-480 <= -100 < 0) and the right column
	 * (200 >= 180), so 106.
	 */
	private static int calcPortraitAreaCode(int offsetX, int offsetY) {
		Rect screenRect = Util.getScreenRect();
		int width = screenRect.width();
		int height = screenRect.height();

		if (offsetY < (-height / 4)) {
			if (offsetX < (-width / 6)) {
				return 101;
			} else if (offsetX >= (-width / 6) && offsetX < (width / 6)) {
				return 102;
			} else if (offsetX >= (width / 6)) {
				return 103;
			}
		} else if (offsetY >= (-height / 4) && offsetY < 0) {
			if (offsetX < (-width / 6)) {
				return 104;
			} else if (offsetX >= (-width / 6) && offsetX < (width / 6)) {
				return 105;
			} else if (offsetX >= (width / 6)) {
				return 106;
			}
		} else if (offsetY >= 0 && offsetY < (height / 4)) {
			if (offsetX < (-width / 6)) {
				return 107;
			} else if (offsetX >= (-width / 6) && offsetX < (width / 6)) {
				return 108;
			} else if (offsetX >= (width / 6)) {
				return 109;
			}
		} else if (offsetY >= (height / 4)) {
			if (offsetX < (-width / 6)) {
				return 110;
			} else if (offsetX >= (-width / 6) && offsetX < (width / 6)) {
				return 111;
			} else if (offsetX >= (width / 6)) {
				return 112;
			}
		}

		// Every offset pair matches a branch when width and height are non-negative, so this is
		// reached only otherwise.
		return -1;
	}

	/**
	 * Landscape swaps the split: three rows at -height/6 and height/6 and four columns at
	 * -width/4, 0 and width/4, giving codes 201 to 212. Example on 1920x1080: offsetX -300 and
	 * offsetY 200 give the bottom row (200 >= 180) and the second column (-480 <= -300 < 0), so
	 * 210.
	 */
	private static int calcLandscapeAreaCode(int offsetX, int offsetY) {
		Rect screenRect = Util.getScreenRect();
		int width = screenRect.width();
		int height = screenRect.height();
		if (offsetY < (-height / 6)) {
			if (offsetX < (-width / 4)) {
				return 201;
			} else if (offsetX >= (-width / 4) && offsetX < 0) {
				return 202;
			} else if (offsetX >= 0 && offsetX < (width / 4)) {
				return 203;
			} else if (offsetX >= (width / 4)) {
				return 204;
			}
		} else if (offsetY >= (-height / 6) && offsetY < (height / 6)) {
			if (offsetX < (-width / 4)) {
				return 205;
			} else if (offsetX >= (-width / 4) && offsetX < 0) {
				return 206;
			} else if (offsetX >= 0 && offsetX < (width / 4)) {
				return 207;
			} else if (offsetX >= (width / 4)) {
				return 208;
			}
		} else if (offsetY >= (height / 6)) {
			if (offsetX < (-width / 4)) {
				return 209;
			} else if (offsetX >= (-width / 4) && offsetX < 0) {
				return 210;
			} else if (offsetX >= 0 && offsetX < (width / 4)) {
				return 211;
			} else if (offsetX >= (width / 4)) {
				return 212;
			}
		}

		return -1;
	}
}
