/*
 * Handles an activity resume by comparing the current time with the quit time the pause job stored
 * in the shared Ruler. When the gap exceeds the session threshold, it writes the gap in seconds
 * into the old session's interval column, generates a new session id, inserts a SessionEvent with
 * a first-launch-today flag, and stores the new session start times. Unless an exception
 * interrupts it, it then records this resume as the activity start time and this activity as the
 * last activity name. Exceptions are caught and printed, so none leaves runTask.
 */
package com.zaltavia.statistics.job;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.business.DataManager;
import com.zaltavia.statistics.business.ZaltaViaManager;
import com.zaltavia.statistics.business.events.SessionEvent;
import com.zaltavia.statistics.rule.Ruler;
import com.zaltavia.statistics.util.LogUtils;
import com.zaltavia.statistics.util.SessionUtil;
import com.zaltavia.statistics.util.Utils;

public class HandleActivityResumeJob extends Job {
	private static final String TAG = "HandleActivityResumeJob";
	private Context mContext;
	private String mActivityName;
	private ZaltaViaManager mZaltaViaManager;
	private DataManager mDataManager;
	private Ruler mRuler;
	private long mCurrentTime;

	public HandleActivityResumeJob(Context context, String activityName, long currentTime) {
		this.mContext = context;
		this.mActivityName = activityName;
		mZaltaViaManager = ZaltaViaManager.getInstance(mContext);
		mRuler = mZaltaViaManager.getRuler();
		mDataManager = mZaltaViaManager.getDataManager();
		mCurrentTime = currentTime;
	}

	// A gap of more than 30 minutes starts a new session
	private boolean isNewSession(long activityInterval) {
		// Strictly greater: a gap of exactly 1,800,000 ms stays in the old session, while
		// 1,800,001 ms starts a new one.
		if (activityInterval > 1800000L) {
			LogUtils.logd(TAG, LogUtils.getMethodName() + " activityDuration " + activityInterval);
			return true;
		}
		return false;
	}

	private void updateLastSessionInfo(String sessionId, long currentTime) {
		// When Utils.isStringNotNull rejects the stored id, no old session row is updated.
		if (Utils.isStringNotNull(sessionId)) {
			long lastSessionStartTime = mRuler.getLastSessionStartTime();
			long lastSessionQuitTime = mRuler.getActivityQuitTime();
			int duration = (int) ((lastSessionQuitTime - lastSessionStartTime) / 1000);
			if (duration < 0) {
				duration = 0;
			}
			// Example: quit at 1,000,000 ms and resume at 3,000,000 ms gives an interval of 2,000
			// seconds. This interval is the only value written to the old session.
			long interval = (currentTime - lastSessionQuitTime) / 1000;
			ContentValues contentValues = new ContentValues();
			contentValues.put("interval", interval);
			mDataManager.updateLastSession(mContext, sessionId, contentValues);
		}
	}

	private String createNewSession(long currentTime) {
		String sessionId = SessionUtil.generateSessionId();
		mRuler.setSessionID(sessionId);
		// The flag is 1 only when the Ruler has not yet marked today as launched. Marking it here
		// makes every later new session on the same day get 0.
		int isFirstLaunched = 1;
		if (mRuler.hasLaunchedToday()) {
			isFirstLaunched = 0;
		} else {
			mRuler.setLaunchedToday();
		}

		SessionEvent event = new SessionEvent(sessionId, currentTime, 0, isFirstLaunched, 0L, 1);
		mDataManager.insertOneSession(mContext, event);
		// Both start times are set. updateLastSessionInfo reads the last-session one when the next
		// session begins, and the pause job measures durations from the other.
		mRuler.setLastSessionStartTime(currentTime);
		mRuler.setSessionStartTime(currentTime);
		return sessionId;

	}

	private void insertOneActivityEvent(String sessionId, long currentTime, long activityInterval) {
	}

	/**
	 * Returns an empty string when the gap starts a new session, otherwise the last activity name
	 * in the Ruler.
	 */
	private String getReferActivityString(long activityInterval) {
		if (isNewSession(activityInterval)) {
			return "";
		}
		return mRuler.getLastActivityName();
	}

	@Override
	public void runTask() {
		try {
			long activityQuitTime = mRuler.getActivityQuitTime();
			// Example: quit at 100,000 ms and resume at 2,000,000 ms gives 1,900,000 ms, which
			// starts a new session.
			long activityInterval = mCurrentTime - activityQuitTime;
			String sessionId = mRuler.getSessionID();
			if (isNewSession(activityInterval)) {
				// This must run before createNewSession, which replaces the session id in the
				// Ruler; the old id read above selects the row to close.
				updateLastSessionInfo(sessionId, mCurrentTime);
				sessionId = createNewSession(mCurrentTime);
			}
			insertOneActivityEvent(sessionId, mCurrentTime, activityInterval);
			mRuler.setActivityStartTime(mCurrentTime);
			mRuler.setLastActivityName(mActivityName);

		} catch (Exception e) {
			e.printStackTrace();
		}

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
