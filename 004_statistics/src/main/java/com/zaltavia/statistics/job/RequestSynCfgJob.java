/*
 * Fetches sync configuration from the stats server and hands the result to a Handler. The
 * constructor creates an HTTP client and obtains message 205. runTask POSTs to a URL carrying the
 * stored config version, the app key and the IMEI. On status 200 it parses the body into a
 * RulesObject, sets it as the message object and changes what to 206. The message is sent after
 * the try block, even when building the URL, the request or parsing throws.
 */
package com.zaltavia.statistics.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.zaltavia.statistics.exception.ErrorAppKeyException;
import com.zaltavia.statistics.rule.ParseSyncCfgManager;
import com.zaltavia.statistics.rule.RulesObject;
import com.zaltavia.statistics.util.HttpClientUtils;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.PackageInfoUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class RequestSynCfgJob extends Job {
	private static final String TAG = "RequestSynCfgJob";
	private Context mContext;
	private Handler mHandler;
	private HttpPost mHttpRequest;
	private AndroidHttpClient mHttpClient;
	private Message mMessage;

	public RequestSynCfgJob(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mHttpClient = HttpClientUtils.getAndroidHttpClient();
		// The reply is obtained before any request, so one exists even if everything after fails;
		// parseResultToCfg changes this same Message.
		mMessage = handler.obtainMessage(205);
	}

	@Override
	public void runTask() {
		try {
			String urlString = getUrlString();
			// The request is kept in a field so releaseResource can disconnect it.
			mHttpRequest = new HttpPost(urlString);
			HttpResponse httpResponse = mHttpClient.execute(mHttpRequest);
			handleHttpResponse(httpResponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(mMessage);
	}

	private void handleHttpResponse(HttpResponse httpResponse) throws Exception {
		int code = httpResponse.getStatusLine().getStatusCode();
		LogUtils.logd(TAG, LogUtils.getMethodName() + "requestSyncCfg(): code = " + code);
		// Any other status, for example 304 or 500, leaves the message at 205 with no object.
		if (isRightHttpStatusCode(code)) {
			HttpEntity entity = httpResponse.getEntity();
			parseResultToCfg(entity);
		}

	}

	private void parseResultToCfg(HttpEntity entity) throws Exception {
		InputStream inputStream = entity.getContent();
		RulesObject rulesObject = ParseSyncCfgManager.parseCfgDataFromStream(inputStream);
		LogUtils.logd(TAG, LogUtils.getMethodName() + " new rules = " + rulesObject.toString());
		// what changes only after parsing and logging succeed, so an exception before this point
		// leaves 205.
		mMessage.obj = rulesObject;
		mMessage.what = 206;

	}

	private boolean isRightHttpStatusCode(int httpStatusCode) {
		if (httpStatusCode == 200) {
			return true;
		}
		return false;
	}

	private String getUrlString() {
		StringBuffer urlStringBuffer = new StringBuffer();
		urlStringBuffer.append(getHostUrl());
		// If getAppID throws, only the stack trace is printed, and the request is still sent with
		// the appkey value it had before.
		String appkey = "";
		try {
			appkey = PackageInfoUtils.getAppID(mContext);
		} catch (ErrorAppKeyException e) {
			e.printStackTrace();
		}
		String imei = Utils.getImei();
		// Example: with no saved cfg_ver_num the query begins ?v=1&vno=4&appkey= followed by the
		// app key, then &imei= and the IMEI.
		urlStringBuffer.append("?v=" + getCfgVerNum(mContext));
		urlStringBuffer.append("&vno=4");
		urlStringBuffer.append("&appkey=" + appkey);
		urlStringBuffer.append("&imei=" + imei);
		LogUtils.logd(TAG, "request Sync Cfg url: " + urlStringBuffer.toString());
		return urlStringBuffer.toString();
	}

	private String getHostUrl() {
		// Utils.isTestEnvironment selects the test or production sync endpoint.
		if (Utils.isTestEnvironment()) {
			return "https://test1.stats.example/stats/sysncfg";
		} else {
			return "https://stats.example/stats/sysncfg";
		}
	}

	@Override
	protected void releaseResource() {
		mContext = null;
		mHandler = null;
		mMessage = null;
		// The request is disconnected before the client is closed, then both references are
		// dropped.
		HttpClientUtils.disconnectHttpMethod(mHttpRequest);
		HttpClientUtils.close(mHttpClient);
		mHttpClient = null;
		mHttpRequest = null;

	}

	private int getCfgVerNum(Context context) {
		// With no saved value the version defaults to 1.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context); // 获取配置文件
		return preferences.getInt("cfg_ver_num", 1);
	}

}
