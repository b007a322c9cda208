/*
 * Handles the HTTP reply to a config request for its owning ConfigSyncJob. On an OK result code,
 * it parses the body into owner.config, sets owner.configLoaded and then calls
 * owner.notifyCallback. onFailure prints the exception and also calls notifyCallback.
 */
package com.zaltavia.statistics.task;

import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.config.ConfigParser;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

class ConfigResponseHandler extends HttpCallback {

	/**
	 * The handler writes config and configLoaded directly on this job.
	 */
	final ConfigSyncJob owner;
	
	ConfigResponseHandler(ConfigSyncJob owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(HttpResponse httpResponse) {
		handleResponse(httpResponse);
	}

	private void handleResponse(HttpResponse httpResponse) {
		int resultCode = parseResultCode(httpResponse);

		// A non-OK code is only logged, and the body is not parsed.
		if (isErrorCode(resultCode)) {
			LogUtils.debug(ConfigSyncJob.TAG, LogUtils
					.formatCaller("handleHttpResponse")
					+ " result code = "
					+ resultCode);
		} else {
			parseConfig(httpResponse);
		}
	}

	private boolean isErrorCode(int resultCode) {
		return (resultCode != HttpStatus.SC_OK) ? true : false;
	}

	// 缺少或无法解析的结果码按成功处理
	private int parseResultCode(HttpResponse httpResponse) {
		String headerStr = HttpUtils.getStatusHeaderValue(httpResponse);
		int code;
		try {
			// For example, a header of "500" counts as an error, while text that is not a number
			// counts as 200.
			code = Integer.parseInt(headerStr);
		} catch (NumberFormatException e) {
			code = HttpStatus.SC_OK;
		}
		return code;
	}

	private void parseConfig(HttpResponse httpResponse) {
		try {
			InputStream is = HttpUtils.getResponseStream(httpResponse);
			owner.config = ConfigParser.parse(is);
			LogUtils.debug(ConfigSyncJob.TAG, LogUtils
					.formatCaller("parseCfgData")
					+ " new cfg is "
					+ owner.config.toString());
			// Set only after parsing and logging succeed; for example, a null config throws in
			// toString, leaving this false, so the callback gets onDone.
			owner.configLoaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block notifies the job whether parsing succeeded or not.
			owner.notifyCallback();
		}
	}

	@Override
	public void onFailure(Exception e) {
		e.printStackTrace();
		owner.notifyCallback();

	}
}
