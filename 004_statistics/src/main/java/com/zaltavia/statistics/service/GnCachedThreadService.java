/*
 * Lazily created singleton that runs commands on a cached thread pool, which adds threads as tasks
 * arrive. shutdown stops the pool with shutdownNow, drops the singleton so the next getInstance
 * builds a fresh pool, and clears tags.
 */
package com.zaltavia.statistics.service;

import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.Executors;

public class GnCachedThreadService extends GnBaseService {

	public static final String TAG = GnCachedThreadService.class.getSimpleName();

	private static GnCachedThreadService sInstance;

	private GnCachedThreadService() {
		mExecutorService = Executors.newCachedThreadPool();
	}

	public static synchronized GnCachedThreadService getInstance() {
		if (null == sInstance) {
			sInstance = new GnCachedThreadService();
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
