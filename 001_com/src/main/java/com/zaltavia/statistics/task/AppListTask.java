package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.event2.AppEvent;
import com.zaltavia.statistics.error.AgentException;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.AppInfo;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.PackageInfoUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListTask extends AsyncJob {
    private Context context;

    public AppListTask(Context context) {
        this.context = context;
    }

    @Override
    protected void doWork() {
        List<AppInfo> appInfoList = PackageInfoUtils.getInstalledAppList(context);

        final int appListSize = appInfoList.size();

        if (appListSize == 0) {
            return;
        }

        AppEvent appEvent = createAppListEvent();
        JSONArray jar = new JSONArray();
        // 每批最多30个应用
        int batchCount = ((appListSize - 1) / 30) + 1;
        int batchIndex = 0;
        for (int i = 0; i < appListSize; i++) {
            if (isBatchBoundary(i)) {
                if (isNotFirstBatch(batchIndex)) {
                    saveBatch(appEvent, jar);
                    jar = new JSONArray();
                }
                appEvent.setEventLabel(batchCount + "-" + ++batchIndex);
            }

            JSONObject json = buildAppJson(appInfoList, i);
            jar.put(json);
            if (i == appListSize - 1) {
                saveBatch(appEvent, jar);
            }
        }
    }

    private boolean isNotFirstBatch(int batchIndex) {
        return batchIndex != 0;
    }

    private void saveBatch(AppEvent appEvent, JSONArray jar) {
        String json = jar.toString();
        appEvent.setParaMap(CommonUtil.truncate(json, json.length()));
        EventStorage.getInstance(context).addEvent(appEvent);
    }

    private boolean isBatchBoundary(int i) {
        return i % 30 == 0;
    }

    private JSONObject buildAppJson(List<AppInfo> appInfoList, int i) {
        JSONObject json = new JSONObject();
        AppInfo appInfo = appInfoList.get(i);
        try {
            json.put("apn", appInfo.getAppName());
            json.put("pn", appInfo.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private AppEvent createAppListEvent() {
        AppEvent appEvent = new AppEvent();
        appEvent.setEventId("ZaltaViaAppList");
        CommonUtil.fillEventInfo(appEvent, context);
        appEvent.setStartTime(System.currentTimeMillis());
        String sessionId = null;
        try {
            sessionId = AgentManager.requireInstance().getSessionId();
        } catch (AgentException e) {
        }
        appEvent.setSessionId(sessionId);
        return appEvent;
    }

    @Override
    protected void cleanup() {

    }
}
