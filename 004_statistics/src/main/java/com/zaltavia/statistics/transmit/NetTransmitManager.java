package com.zaltavia.statistics.transmit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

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
	static Object sSyncObject = new Object();
	
	private int mSendStatus = 0;
	private static final String OPEN_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "gse";	
	public NetTransmitManager(Context context, Handler handler) {
		LogUtils.log(TAG, Utils.getFunctionName());
		mContext = context;
		mHandler = handler;
	}

	public void sendStatisticsInfos(final DataManager dataManager) {
		if(mSendStatus == 1) {
			LogUtils.logd(TAG, "uploading, return");
			return;
		}
		
		GnCommand sendTask = new GnCommand() {

			@Override
			public void run() {
				synchronized (sSyncObject) {
					if (mSendStatus == 1) {
						return;
					} 
					
					mSendStatus = 1;
					ByteArrayInputStream dataStream = null;
					Message msg = Message.obtain();
					try {
						byte[] infos = dataManager.prepareData();
						if (infos == null) {
							mSendStatus = 0;
							return;
						}
						String urlString = "https://stats.vendor.example/stats/uploadData";
						// a marker file on external storage switches to the test server
						if(testFileExists()) {
							urlString = "https://test1.vendor.example/stats/uploadData?vno=2";
						}
						LogUtils.logd(TAG, urlString + " sendStatisticsInfos, length " + infos.length);
						HttpPost httpRequest = new HttpPost(urlString);
						msg.what = 203;
						dataStream = new ByteArrayInputStream(infos);
						HttpEntity he = new InputStreamEntity(dataStream, infos.length);
						httpRequest.setEntity(he);
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						String strResult;
						int code = httpResponse.getStatusLine().getStatusCode();
						LogUtils.log(TAG, " status code = " + code);
						switch (code) {
						case 200:
						case 400:
						case 500:
						case 502:
						case 901:
							strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							msg.what = 202;
							LogUtils.log(TAG, Utils.getFunctionName() + " " + strResult);
							break;
						case 405:
						case 4000:
						case 4001:
							msg.what = 203;
							LogUtils.log(TAG, Utils.getFunctionName() + " " + "Error Response" + httpResponse.getStatusLine().toString());
							break;
						case 900:
							strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							msg.what = 201;
							LogUtils.log(TAG, Utils.getFunctionName() + " " + strResult);
							break;
						}
						msg.arg1 = 1;
					} catch (Exception e) {
						mSendStatus = 0;
						e.printStackTrace();
					} finally {
						Utils.closeIOStream(dataStream);
					}
					mHandler.sendMessage(msg);
				}
			}
		};
		String taskTag = "sendStatisticsInfos";	
		GnSingleThreadService.getInstance().add(sendTask, taskTag);
	}
	
	

	public void requestSyncCfg() {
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
					urlString  = urlString + "?v=" + getCfgVerNum() + "&vno=2";
					LogUtils.logd(TAG, "request Sync Cfg url: " + urlString);
					HttpPost httpRequest = new HttpPost(urlString);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
					int code = httpResponse.getStatusLine().getStatusCode();
					LogUtils.log(TAG, Utils.getFunctionName() + "requestSyncCfg(): code = " + code);
					switch (code) {
					case 200:
						HttpEntity entity = httpResponse.getEntity();
						InputStream is = entity.getContent();
						msg.what = 205;
						msg.obj = is;
						LogUtils.log(TAG, Utils.getFunctionName() + "exit => ");
						break;
					case 400:
					case 405:
					case 500:
						msg.what = 203;
						LogUtils.log(TAG, Utils.getFunctionName() + " " + " Error Response" + httpResponse.getStatusLine().toString());
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.arg1 = 2;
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
		return preferences.getInt("cfg_ver_num", 1);
	}
	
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
