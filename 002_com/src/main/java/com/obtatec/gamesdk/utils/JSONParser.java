package com.obtatec.gamesdk.utils;

import android.util.Log;

import com.obtatec.gamesdk.notice.NoticeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JSONParser {
    private static final String TAG = "JSONParser";

    /**
     * Reads a notice list: a JSON array of {"name", "type", "url", "showPay"}. Malformed input
     * gives the notices read before the fault (none if the array itself is unreadable).
     */
    public static List<NoticeItem> parseNoticeListJson(String jsonStr) {
        List<NoticeItem> list = new ArrayList<NoticeItem>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                NoticeItem item = new NoticeItem();
                item.mName = object.optString("name");
                item.mType = object.optString("type");
                item.mUrl = object.optString("url");
                item.mShowPay = object.optBoolean("showPay");
                list.add(item);
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad notice list: " + jsonStr, e);
        }
        return list;
    }
}
