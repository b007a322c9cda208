/*
 * Uploads prepared statistics and fetches remote configuration over HTTP POST, running each
 * request as a command on the shared single-thread service. Each outcome reaches the caller's
 * Handler as a Message whose arg1 names the request type. An upload state field blocks overlapping
 * uploads, and setUploadStatus writes it from outside. Both requests switch to a test endpoint
 * when a marker path exists on external storage. The config request also carries the config
 * version stored in default SharedPreferences.
 */
package com.zaltavia.statistics.transmit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.zaltavia.statistics.Constants;
import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.service.GnCommand;
import com.zaltavia.statistics.service.GnSingleThreadService;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetTransmitManager {
	public static final String TAG = "NetTransmitManager";
	private Context mContext = null;
	private Handler mHandler = null;
	/**
	 * Held by each upload task for its whole run, so the status check and the request act as one
	 * step.
	 */
	static Object sSyncObject = new Object();
	
	/**
	 * Shared between the calling thread and the worker; a task sets it to uploading when it starts
	 * and back to waiting on null data or an exception.
	 */
	private int mSendStatus = Constants.STATUS_WAIT_UPLOAD;
	private static final String OPEN_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "gse";	
	public NetTransmitManager(Context context, Handler handler) {
		LogUtils.log(TAG, Utils.getFunctionName());
		mContext = context;
		mHandler = handler;
	}

	public void sendStatisticsInfos(final DataManager dataManager) {
		// Early exit on the caller's thread; the task checks again under the lock, since the state
		// can change before the queued task runs.
		if(mSendStatus == Constants.STATUS_UPLOADING) {
			LogUtils.logd(TAG, "uploading, return");
			return;
		}
		
		GnCommand sendTask = new GnCommand() {

			@Override
			public void run() {
				synchronized (sSyncObject) {
					if (mSendStatus == Constants.STATUS_UPLOADING) {
						return;
					} 
					
					mSendStatus = Constants.STATUS_UPLOADING;
					ByteArrayInputStream dataStream = null;
					Message msg = Message.obtain();
					try {
						// A null result means nothing to send: the state resets and the task ends
						// without messaging the handler.
						byte[] infos = dataManager.prepareData();
						if (infos == null) {
							mSendStatus = Constants.STATUS_WAIT_UPLOAD;
							return;
						}
						String urlString = "https://stats.vendor.example/stats/uploadData";
						// a marker file on external storage switches to the test server
						if(testFileExists()) {
							urlString = "https://test1.vendor.example/stats/uploadData?vno=2";
						}
						LogUtils.logd(TAG, urlString + " sendStatisticsInfos, length " + infos.length);
						HttpPost httpRequest = new HttpPost(urlString);
						// Preset so any status code not listed below is reported as failure. An
						// exception after this line also leaves this value, but arg1 stays unset
						// because its assignment is skipped.
						msg.what = Constants.Message.TRANSMIT_FAIL;
						dataStream = new ByteArrayInputStream(infos);
						HttpEntity he = new InputStreamEntity(dataStream, infos.length);
						httpRequest.setEntity(he);
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						String strResult;
						int code = httpResponse.getStatusLine().getStatusCode();
						LogUtils.log(TAG, " status code = " + code);
						switch (code) {
						// Each code in this group reads and logs the response body and reports
						// TRANSMIT_OK_NO_UPDATE.
						case Constants.HttpStatusCode.CODE_OK:
						case Constants.HttpStatusCode.CODE_BAD_REQUEST:
						case Constants.HttpStatusCode.CODE_SERVER_ERROR:
						case Constants.HttpStatusCode.CODE_GATE_WAY_ERROR:
						case Constants.HttpStatusCode.CODE_HAS_NOT_UPDATE:
							strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							msg.what = Constants.Message.TRANSMIT_OK_NO_UPDATE;
							LogUtils.log(TAG, Utils.getFunctionName() + " " + strResult);
							break;
						case Constants.HttpStatusCode.CODE_NOT_ALLOWED:
						case Constants.HttpStatusCode.CODE_DATA_ERROR:
						case Constants.HttpStatusCode.CODE_APP_KEY_INVALID:
							msg.what = Constants.Message.TRANSMIT_FAIL;
							LogUtils.log(TAG, Utils.getFunctionName() + " " + "Error Response" + httpResponse.getStatusLine().toString());
							break;
						case Constants.HttpStatusCode.CODE_HAS_UPDATE:
							strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							msg.what = Constants.Message.TRANSMIT_OK_HAS_UPDATE;
							LogUtils.log(TAG, Utils.getFunctionName() + " " + strResult);
							break;
						}
						msg.arg1 = Constants.HttpRequestType.TYPE_TRANSMIT_STATISTICS_DATA;
					} catch (Exception e) {
						mSendStatus = Constants.STATUS_WAIT_UPLOAD;
						e.printStackTrace();
					} finally {
						Utils.closeIOStream(dataStream);
					}
					// Runs after both success and the catch path, so only the null-data return
					// ends the task without a message.
					mHandler.sendMessage(msg);
				}
			}
		};
		String taskTag = "sendStatisticsInfos";	
		GnSingleThreadService.getInstance().add(sendTask, taskTag);
	}
	
	

	public void requestSyncCfg() {
		// Stamped before queueing, so it records when the sync was requested, not when it
		// completed.
		setSyncTime();
		LogUtils.log(TAG, Utils.getFunctionName());
		GnCommand syncTask = new GnCommand() {

			@Override
			public void run() {
				Message msg = Message.obtain();				
				try {
					String urlString = "https://stats.vendor.example/stats/sysncfg";					
					if(testFileExists()) {
						urlString = "https://test1.vendor.example/stats/sysncfg";
					}
					// The stored version goes in as a query parameter; a stored 3, for example,
					// gives "?v=3&vno=2".
					urlString  = urlString + "?v=" + getCfgVerNum() + "&vno=2";
					LogUtils.logd(TAG, "request Sync Cfg url: " + urlString);
					HttpPost httpRequest = new HttpPost(urlString);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					int code = httpResponse.getStatusLine().getStatusCode();
					LogUtils.log(TAG, Utils.getFunctionName() + "requestSyncCfg(): code = " + code);
					switch (code) {
					case Constants.HttpStatusCode.CODE_OK:
						HttpEntity entity = httpResponse.getEntity();
						InputStream is = entity.getContent();
						msg.what = Constants.Message.TRANSMIT_OK_SYNC_CFG;
						// The response body is passed unread as the message object, so reading it
						// is left to the handler.
						msg.obj = is;
						LogUtils.log(TAG, Utils.getFunctionName() + "exit => ");
						break;
					case Constants.HttpStatusCode.CODE_BAD_REQUEST:
					case Constants.HttpStatusCode.CODE_NOT_ALLOWED:
					case Constants.HttpStatusCode.CODE_SERVER_ERROR:
						msg.what = Constants.Message.TRANSMIT_FAIL;
						LogUtils.log(TAG, Utils.getFunctionName() + " " + " Error Response" + httpResponse.getStatusLine().toString());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set outside the try, so arg1 names the request even when an exception leaves
				// what at its default.
				msg.arg1 = Constants.HttpRequestType.TYPE_REQUEST_SYNC_CFG;
				mHandler.sendMessage(msg);
			}
		};

		GnSingleThreadService.getInstance().add(syncTask, "requestSyncCfg");
	}
	
	private void setSyncTime() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("time_previous_sync_cfg", System.currentTimeMillis());
		editor.commit();
	}

	public int getCfgVerNum() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Falls back to the default version constant when no version has been stored.
		return preferences.getInt("cfg_ver_num", Constants.DefaultConfigParameters.CFG_VERSION_NUMBER);
	}
	
	/**
	 * Only existence is checked, so a file or a directory at the marker path both count.
	 */
	private boolean testFileExists() {		
		File f = new File(OPEN_FILE_PATH);
		if (f.exists())	{
			return true;
		}
		return false;
	}
	
	public void setUploadStatus(int status) {
		this.mSendStatus = status;
	}
}
