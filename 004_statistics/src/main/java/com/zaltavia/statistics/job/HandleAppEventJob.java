/*
 * Stores one AppEvent through DataManager, then asks ZaltaViaManager to send an upload message
 * when uploading is allowed, the activity is paused and the stored event count has reached
 * DataManager's threshold.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.business.ZaltaViaManager;
import com.zaltavia.statistics.business.events.AppEvent;

public class HandleAppEventJob extends Job {
	private Context mContext;
	private AppEvent mAppEvent;
	private ZaltaViaManager mZaltaViaManager;
	private DataManager mDataManager;

	public HandleAppEventJob(Context context, AppEvent appEvent) {
		mContext = context;
		mAppEvent = appEvent;
		mZaltaViaManager = ZaltaViaManager.getInstance(mContext);
		mDataManager = mZaltaViaManager.getDataManager();
	}

	private boolean needUploadEvent() {
		if (ZaltaViaManager.isActivityPaused()) {
			// The insert in runTask happens first, so the new event is counted: with a threshold
			// of 10, the tenth stored event passes this check.
			if (mDataManager.getAppEventCount(mContext) >= mDataManager.getAppEventCountWhenCheckUpload()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void runTask() {
		mDataManager.insertOneAppEvent(mContext, mAppEvent);
		if (needUploadEvent() && mZaltaViaManager.canUpload()) {
			mZaltaViaManager.sendUploadMessage();
		}
	}

	@Override
	protected void releaseResource() {
		mAppEvent = null;
		mContext = null;
		mDataManager = null;
		mZaltaViaManager = null;
	}
}
