/*
 * Uploads the bytes that DataManager.prepareData returns as the raw body of an HTTP POST and
 * reports the outcome to a Handler. The constructor obtains a message with what 203. If the
 * response status passes HttpClientUtils.isRightHttpStatusCode and carries a numeric status
 * header, 900 changes what to 201 and 901 changes it to 202. Any other case leaves 203. The
 * message is sent after the try block even when preparing data, the request or parsing throws.
 */
package com.zaltavia.statistics.job;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;

import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.util.HttpClientUtils;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

public class SendDataJob extends Job {

	private static final String TAG = "SendDataJob";
	private DataManager mDataManager;
	private Handler mHandler;
	private Message mMessage;
	private HttpPost mHttpRequest;
	private AndroidHttpClient mHttpClient;

	public SendDataJob(DataManager dataManager, Handler handler) {
		mDataManager = dataManager;
		mHandler = handler;
		mMessage = mHandler.obtainMessage(203);
		mHttpClient = HttpClientUtils.getAndroidHttpClient();
	}

	@Override
	protected void runTask() {
		try {
			String urlString = getHostUrl();
			LogUtils.logd(TAG, urlString + " sendStatisticsInfos-----");
			// The POST is built before execute, so an empty payload throws before any network call
			// and the reply stays 203.
			createHttpPost(urlString);

			HttpResponse httpResponse = mHttpClient.execute(mHttpRequest);
			handleHttpResponse(httpResponse);

		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(mMessage);
	}

	private void handleHttpResponse(HttpResponse httpResponse) throws Exception {
		int code = httpResponse.getStatusLine().getStatusCode();
		LogUtils.logd(TAG, " status code = " + code);
		if (HttpClientUtils.isRightHttpStatusCode(code)) {
			handleHttpExcuteResult(httpResponse.getFirstHeader("status"));
		}
	}

	@Override
	protected void releaseResource() {
		// Disconnects the request and closes the client before clearing every reference, including
		// the Message already handed to the Handler.
		mHandler = null;
		mDataManager = null;
		HttpClientUtils.disconnectHttpMethod(mHttpRequest);
		HttpClientUtils.close(mHttpClient);

		mHttpClient = null;
		mHttpRequest = null;
		mMessage = null;
	}

	private byte[] getData() {
		byte[] infos = mDataManager.prepareData();
		// Both null and a zero-length array count as nothing to send; the exception is caught only
		// in runTask.
		if (infos == null || infos.length == 0) {
			throw new IllegalArgumentException("data is null");
		}
		LogUtils.logd(TAG, LogUtils.getMethodName() + " infos.length = " + infos.length);
		return infos;
	}

	private void createHttpPost(String urlString) {
		ByteArrayInputStream dataStream = null;
		try {
			byte[] infos = getData();
			mHttpRequest = new HttpPost(urlString);
			dataStream = new ByteArrayInputStream(infos);

			// The declared length equals the byte count, so the body goes out with a fixed length
			// instead of chunked.
			HttpEntity he = new InputStreamEntity(dataStream, infos.length);
			mHttpRequest.setEntity(he);
		} finally {
			// The stream is closed before execute reads it. ByteArrayInputStream.close has no
			// effect, so the entity can still be read.
			Utils.closeIOStream(dataStream);
		}

	}

	// The server reports the upload result in the "status" header: 900 success, 901 failure
	private void handleHttpExcuteResult(Header firstHeader) throws Exception {
		// A response without the header leaves what at 203.
		if (firstHeader == null) {
			LogUtils.loge(TAG, LogUtils.getMethodName() + "header is null");
			return;
		}
		int statusCode = getResultCode(firstHeader);
		// Any value other than 900 or 901 leaves what unchanged.
		switch (statusCode) {
		case 900:
			mMessage.what = 201;
			break;

		case 901:
			mMessage.what = 202;
			break;

		}

	}

	private int getResultCode(Header firstHeader) throws NumberFormatException {
		String statusValue = firstHeader.getValue();
		LogUtils.logd(TAG, LogUtils.getMethodName() + "firstHeader.getValue() = " + statusValue);
		// A non-numeric value throws NumberFormatException, which reaches runTask's catch and
		// leaves 203.
		return Integer.parseInt(statusValue);
	}

	private String getHostUrl() {
		// Both endpoints send vno=4, the same value RequestSynCfgJob adds to its query.
		if (Utils.isTestEnvironment()) {
			return "https://test1.stats.example/stats/uploadData?vno=4";
		} else {
			return "https://stats.example/stats/uploadData?vno=4";
		}
	}
}
