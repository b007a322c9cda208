/*
 * Reads and clears the recharge hint flag kept in the shared-preferences singleton, which is
 * looked up each time from the floating window service's app context.
 */
package com.obtatec.gamesdk.utils;

import android.content.Context;

import com.obtatec.gsp.dao.GnSDKSharedPreferences;
import com.obtatec.gsp.floatingwindow.FloatingWindowService;

public class Converter {
	public static void setRechargeHintState() {
		Context context = FloatingWindowService.getAppContext();
		GnSDKSharedPreferences preference = GnSDKSharedPreferences.getInstance(context);
		// Clearing happens only when the flag is set, and it keeps the stored timestamp.
		if (preference.hasPresentEevent()) {
			/** 将优惠红点置为false */
			preference.setPresentEevent(preference.getPresentEeventTimestamp(), false);
		}
	}

	public static boolean needShowRechargeHint() {
		Context context = FloatingWindowService.getAppContext();
		GnSDKSharedPreferences preference = GnSDKSharedPreferences.getInstance(context);
		return preference.hasPresentEevent();
	}
}
