/*
 * Fetches remote config. It builds a URL from the version, a fixed vno, the app id and the IMEI,
 * and posts it through HttpUtils with a ConfigResponseHandler. The handler fills config and
 * configLoaded and then calls notifyCallback. After doWork, cleanup clears the callback, config
 * and handler, and notifyCallback does nothing once the callback is null.
 */
package com.zaltavia.statistics.task;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.callback.ConfigCallback;
import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.config.CfgData;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.HttpUtils;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

public class ConfigSyncJob extends AsyncJob {

	static final String TAG = ConfigSyncJob.class.getSimpleName();

	private ConfigCallback callback;
	/**
	 * Package-private so ConfigResponseHandler, in the same package, can write them.
	 */
	CfgData config;
	boolean configLoaded = false;

	private HttpCallback responseHandler = new ConfigResponseHandler(this);

	private int version;

	public ConfigSyncJob(ConfigCallback callback, int version) {
		this.callback = callback;
		this.version = version;
	}

	/**
	 * Posts the request through the public requestConfig. ConfigResponseHandler later reports the
	 * result through notifyCallback.
	 */
	@Override
	protected void doWork() {
		requestConfig();
	}

	@Override
	protected void cleanup() {
		callback = null;
		config = null;
		responseHandler = null;
	}

	final void notifyCallback() {
		if (callback == null) {
			return;
		}
		// onConfigLoaded is called only after a successful parse; every other notification is
		// onDone.
		if (configLoaded) {
			callback.onConfigLoaded(config);
		} else {
			callback.onDone();
		}
	}

	public void requestConfig() {
		String url = buildUrl();
		sendRequest(url);
	}

	private InputStream sendRequest(String url) {
		HttpPost request = new HttpPost(url);
		HttpUtils.execute(request, responseHandler);
		return null;
	}

	private String buildUrl() {

		StringBuffer sb = new StringBuffer();

		sb.append(getBaseUrl());
		// For example, version 3 gives "?v=3&vno=5&appkey=...&imei=...", with the values appended
		// unescaped.
		sb.append("?v=" + version);
		sb.append("&vno=5");
		sb.append("&appkey=" + ZaltaViaAgent.getAppID());
		sb.append("&imei=" + CommonUtil.getImei());

		return sb.toString();
	}

	private String getBaseUrl() {

		// Test mode switches to a separate host.
		if (CommonUtil.isTestMode()) {

			return "https://test1.stats.example/stats/sysncfg";

		}

		return "https://stats.example/stats/sysncfg";
	}

}
