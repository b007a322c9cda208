package com.zaltavia.statistics.service;

import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.Executors;

public class GnSingleThreadService extends GnBaseService {

	public static final String TAG = GnSingleThreadService.class.getSimpleName();

	private static GnSingleThreadService sGetMessageService;

	private GnSingleThreadService() {
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	public static synchronized GnSingleThreadService getInstance() {
		if (null == sGetMessageService) {
			sGetMessageService = new GnSingleThreadService();
		}
		return sGetMessageService;
	}
	
	public void shutdown(){
		mExecutorService.shutdownNow();
		sGetMessageService = null;
		this.removeAll();
		LogUtils.logv(TAG, "=============mTaskSet=" + mTaskSet);
	}

}
