/*
 * Lazily created singleton whose single worker thread runs submitted commands one at a time, in
 * submission order. shutdown stops the executor with shutdownNow, clears the singleton so
 * getInstance recreates it, and empties the tag set.
 */
package com.zaltavia.statistics.service;

import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.Executors;

public class GnSingleThreadService extends GnBaseService {

	public static final String TAG = GnSingleThreadService.class.getSimpleName();

	private static GnSingleThreadService sInstance;

	private GnSingleThreadService() {
		mExecutorService = Executors.newSingleThreadExecutor();
	}

	public static synchronized GnSingleThreadService getInstance() {
		if (null == sInstance) {
			sInstance = new GnSingleThreadService();
		}
		return sInstance;
	}
	
	public void shutdown(){
		mExecutorService.shutdownNow();
		sInstance = null;
		this.removeAll();
		LogUtils.logv(TAG, "=============mTaskSet=" + mTaskSet);
	}

}
