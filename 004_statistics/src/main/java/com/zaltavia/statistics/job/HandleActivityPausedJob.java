/*
 * Records an activity pause in the Ruler and DataManager shared through the ZaltaViaManager
 * singleton, then may request an upload. It stores the pause time as the quit time, resets the
 * activity start time and last activity name, and rewrites the current session's duration in
 * seconds. It then waits one second and asks the manager to send an upload message only if the
 * paused flag is still set and uploading is allowed.
 */
package com.zaltavia.statistics.job;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.business.ZaltaViaManager;
import com.zaltavia.statistics.database.MyContentProvider;
import com.zaltavia.statistics.rule.Ruler;

public class HandleActivityPausedJob extends Job {
	private Context mContext;
	private String mActivityName;
	private ZaltaViaManager mZaltaViaManager;
	private DataManager mDataManager;
	private Ruler mRuler;
	/**
	 * Milliseconds, since every duration here divides a difference of these times by 1000.
	 */
	private long mCurrentTime;

	public HandleActivityPausedJob(Context context, String activityName, long currentTime) {
		this.mContext = context;
		this.mActivityName = activityName;
		mZaltaViaManager = ZaltaViaManager.getInstance(mContext);
		mRuler = mZaltaViaManager.getRuler();
		mDataManager = mZaltaViaManager.getDataManager();
		mCurrentTime = currentTime;
	}

	/**
	 * An interrupt only cuts the one-second wait short. Afterwards the static paused flag is read
	 * again, so the result is true only if the flag is still set once the wait ends.
	 */
	private boolean pausedEnoughTime() {
		try {
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {

		}
		if (ZaltaViaManager.isActivityPaused()) {
			return true;
		}
		return false;
	}

	private void updateDatabase() {
		// HandleActivityResumeJob measures the gap from this quit time to decide whether a new
		// session starts.
		mRuler.setActivityQuitTime(mCurrentTime);
		updateSessionDataInfos(mRuler.getSessionID(), mCurrentTime);
	}

	/**
	 * Matches the activity row by its start time as text and by its name, and stores the elapsed
	 * seconds, clamped at zero.
	 */
	private void updateActivityDataInfos(String activityName, long currentTime) {
		long startTime = mRuler.getActivityStartTime();
		int duration = (int) ((currentTime - startTime) / 1000);
		ContentValues values = new ContentValues();
		values.put("duration", duration > 0 ? duration : 0);
		MyContentProvider.getInstance(mContext).update(MyContentProvider.getActivityUri(), values,
				"start_time=? AND name=?",
				new String[] { "" + startTime, activityName });

	}

	private void updateSessionDataInfos(String sessionId, long currentTime) {
		// The activity start time becomes the pause time, so a later duration measured from it
		// starts here.
		mRuler.setActivityStartTime(currentTime);
		mRuler.setLastActivityName(mActivityName);
		long startTime = mRuler.getSessionStartTime();
		// Example: a session started at 10,000 ms and paused at 75,500 ms gives 65 seconds; a
		// negative difference is stored as 0.
		int duration = (int) ((currentTime - startTime) / 1000);
		ContentValues values = new ContentValues();
		values.put("duration", duration > 0 ? duration : 0);
		mDataManager.updateLastSession(mContext, sessionId, values);
	}

	@Override
	public void runTask() {
		updateDatabase();
		// The database is updated before the wait, so the quit time is stored even when no upload
		// follows.
		if (pausedEnoughTime() && mZaltaViaManager.canUpload()) {
			mZaltaViaManager.sendUploadMessage();
		}
		mActivityName = null;
	}

	@Override
	protected void releaseResource() {
		mContext = null;
		mActivityName = null;
		mZaltaViaManager = null;
		mDataManager = null;
		mRuler = null;
	}
}
