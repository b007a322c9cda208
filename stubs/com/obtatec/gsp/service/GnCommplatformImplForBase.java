package com.obtatec.gsp.service;

import android.app.Activity;
import android.content.Context;

import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.service.account.sdk.listener.IGnCommonListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game platform's service facade (host side): the base info it adds to
 * statistics events, and the account's coin balance. The balance is a billing service that
 * can't be had here: it answers no balance (onError) unless a test sets one with setGoldCoin.
 */
public class GnCommplatformImplForBase {
    private static GnCommplatformImplForBase sInstance;
    private static String sGoldCoin;

    public static synchronized GnCommplatformImplForBase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GnCommplatformImplForBase();
        }
        return sInstance;
    }

    /** A new map on each call: callers add their own keys. */
    public Map<String, Object> getZaltaViaBaseInfoMap(Context context) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("app_id", GnCommonConfig.sAppId);
        map.put("client_pkg", context.getPackageName());
        return map;
    }

    public void getGoldCoinForGameSDK(Activity activity, IGnCommonListener listener) {
        if (sGoldCoin == null) {
            listener.onError(new Exception("no coin balance"));
        } else {
            listener.onComplete(sGoldCoin);
        }
    }

    /** For tests only: the balance the next requests answer, or null for none. */
    public static void setGoldCoin(String goldCoin) {
        sGoldCoin = goldCoin;
    }
}
