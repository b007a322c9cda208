/*
 * Decides from resume and pause events whether a new session begins, and keeps the session's
 * duration and last quit time in storage record 0. On a resume, the last stored session is
 * restored if none is in memory. isNewSession then chooses between creating a SessionRecord
 * through IdGenerator or refreshing the resume times. On a pause, the time since the last resume
 * is added to the duration and written back. Resume must precede pause, because a pause on an
 * inactive session is ignored.
 */
package com.zaltavia.statistics.core;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.ActivityStartEvent;
import com.zaltavia.statistics.core.event.PauseEvent;
import com.zaltavia.statistics.core.event.ResumeEvent;
import com.zaltavia.statistics.event2.SessionRecord;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.CommonUtil;
import com.zaltavia.statistics.util.IdGenerator;
import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.TimeUnit;

/**
 *  处理会话的 Resume - Pause，判断是否开始新会话并记录会话时长
 */
public class SessionObserver {
    /**
     * The session's active flag is set true on resume and false on pause.
     */
    private Context context;
    /**
     * Marked volatile because getSessionId may read it from another thread, and getSessionId
     * copies it to a local before its null check.
     */
    private volatile SessionState currentSession = null;
    /**
     * Passed into createSessionRecord. It stays 1 until a new session starts or a restored session
     * turns out to have started today.
     */
    private int launchFlag = 1;
    protected SessionObserver(Context context) {
        this.context = context;
    }

    private void restoreLastSession() {
        SessionRecord lastSession = (SessionRecord) EventStorage.getInstance(context)
                .getEvent(0);
        if (lastSession != null) {
            long startTime = lastSession.getStartTime();
            // The restored state takes its end time and duration from storage and is inactive, so
            // the next resume is judged against the stored quit time.
            currentSession = new SessionState(lastSession.getSessionId(), startTime, -1, -1);
            currentSession.setEndTime(lastSession.getLastQuitTime());
            currentSession.setDuration(lastSession.getDuration());
            currentSession.setActive(false);

            if (CommonUtil.isToday(lastSession.getStartTime())) {
                launchFlag = 0;
            }
        }
    }


    public void handleSessionResume(ResumeEvent resumeEvent) {
        if (currentSession == null) {
            restoreLastSession();
        }

        // While a session is active, a resume that is not user-triggered is dropped without
        // touching the session.
        if (currentSession != null && currentSession.isActive()
                && !resumeEvent.isUserTriggered()) {
            LogUtils.debug("SessionObserver",
                    "handleSessionResume , session is resumed  , ignore resume by user");
            return;
        }

        if (isNewSession(resumeEvent)) {
            startNewSession(resumeEvent);
        } else {
            refreshSessionTimes(resumeEvent);
        }

        currentSession.setUserTriggered(resumeEvent.isUserTriggered());
        currentSession.setActive(true);
    }

    private boolean isNewSession(ResumeEvent resumeEvent) {
        if (currentSession == null) {
            return true;
        }
        // A user-triggered resume that arrives while an active session was opened by a non-user
        // resume starts a separate session.
        if (currentSession.isActive()
                && resumeEvent.isUserTriggered()
                && !currentSession.isUserTriggered()) {
            LogUtils.debug("SessionObserver",
                    "isNewSession , session is resumed , two type resume , new session ");
            return true;
        }

        long pauseTime = currentSession.getPauseTime();
        // A pause time is only set in handleSessionPause, as nanoTime. When it is -1, the
        // wall-clock end time is compared instead, because nanoTime values are only comparable
        // within one process.
        if (pauseTime == -1) {
            //checkByAbsoluteTime
            return isAbsoluteIntervalExceeded(resumeEvent);
        } else {
            //checkByRelativeTime
            return isRelativeIntervalExceeded(pauseTime, resumeEvent);
        }
    }
    private boolean isRelativeIntervalExceeded(long pauseTime, ResumeEvent resumeEvent) {
        long current = resumeEvent.getNanoTime();
        // For example, a pause at 5,000,000,000 ns and a resume at 40,000,000,000 ns give 35,000
        // ms, which starts a new session only if it exceeds the configured session interval.
        long interval = TimeUnit.NANOSECONDS.toMillis(current - pauseTime);

        if (interval > AgentManager.getInstance(context).getSessionInterval()) {
            LogUtils.debug("SessionObserver", LogUtils.formatCaller("checkByRelativeTime")
                    + " new session, sessionInterval " + interval);
            return true;
        }
        return false;
    }

    private boolean isAbsoluteIntervalExceeded(ResumeEvent resumeEvent) {
        long endTime = currentSession.getEndTime();
        // With no stored end time there is nothing to compare against, so a new session starts.
        if (endTime <= 0) {
            return true;
        }
        long interval = resumeEvent.getTimeMillis() - endTime;

        // A negative gap means the wall clock went back, and it also starts a new session. For
        // example, an end at 1000 and a resume at 900 give -100.
        if ((interval > AgentManager.getInstance(context).getSessionInterval())
                || (interval < 0)) {
            LogUtils.debug("SessionObserver", LogUtils.formatCaller("checkByAbsoluteTime")
                    + " new session, sessionInterval " + interval);
            return true;
        }
        return false;
    }
    /**
     * A continuing session keeps its duration; the new nanoTime becomes the base from which the
     * next pause measures.
     */
    private void refreshSessionTimes(ResumeEvent resumeEvent) {
        currentSession.setResumeTime(resumeEvent.getTimeMillis());
        currentSession.setNanoTime(resumeEvent.getNanoTime());
    }
    /**
     * Returns the gap since the last pause in whole seconds, or 0 when there is no session or no
     * end time. For example, an end at 10,000 ms and a resume at 13,500 ms give 3,500,000,000 ns,
     * which is 3 s.
     */
    private long computeElapsedSeconds(ResumeEvent resumeEvent) {
        if (currentSession == null) {
            return 0;
        }
        long pauseRelTime = currentSession.getPauseTime();
        long interval = 0;
        if (currentSession.getPauseTime() == -1) {
            if (currentSession.getEndTime() <= 0) {
                return 0;
            }
            long currTime = resumeEvent.getTimeMillis();
            // 毫秒差转换为纳秒，与下面的相对时间统一单位
            interval = TimeUnit.MILLISECONDS.toNanos(currTime - currentSession.getEndTime());
        } else {
            long currRelTime = resumeEvent.getNanoTime();
            interval = currRelTime - pauseRelTime;
        }
        return TimeUnit.NANOSECONDS.toSeconds(interval);
    }

    public int getLaunchFlag() {
        return launchFlag;
    }

    private void startNewSession(ResumeEvent resumeEvent) {

        long intervalSeconds = computeElapsedSeconds(resumeEvent);
        SessionRecord session = IdGenerator.createSessionRecord(context,
                resumeEvent.getTimeMillis(), intervalSeconds, getLaunchFlag());
        currentSession = new SessionState(session.getSessionId(), resumeEvent.getTimeMillis(),
                resumeEvent.getTimeMillis(), resumeEvent.getNanoTime());
        currentSession.setUserTriggered(resumeEvent.isUserTriggered());
        // The parent set by ActivityTracker.onActivityStarted is marked reported. The cast assumes
        // every parent here is an ActivityStartEvent.
        BaseEvent e = resumeEvent.getParent();
        if (e != null) {
            ((ActivityStartEvent) e).setReported(true);
        }
        // The new record becomes what the updates to record 0 in handleSessionPause later write
        // to.
        EventStorage.getInstance(context).addEvent(session);
        launchFlag = 0;
    }

    public String getSessionId() {
        SessionState session = currentSession;
        if (session != null) {
            return session.getSessionId();
        }
        return null;
    }

    public void handleSessionPause(PauseEvent pauseEvent) {
        if (currentSession == null) {
            LogUtils.debug("SessionObserver", "handleSessionPause no session there");
            return;
        }

        // A pause without a preceding resume, or a repeated pause, is ignored.
        if (!currentSession.isActive()) {
            LogUtils.debug("SessionObserver",
                    "handleSessionPause session  not resumed, ignore pause");
            return;
        }
        // A session opened by a user-triggered resume is not closed by a pause that is not
        // user-triggered.
        if (currentSession.isActive()
                && currentSession.isUserTriggered()
                && !pauseEvent.isUserTriggered()) {
            LogUtils.debug("SessionObserver",
                    "handleSessionPause session  start by activity, pasu not. ignore pause");
            return;
        }
        long currRelTime = pauseEvent.getNanoTime();

        // The duration accumulates across resumes. For example, a stored 30 s with a resume at
        // 2,000,000,000 ns and a pause at 14,500,000,000 ns gives 30 + 12 = 42.
        int duration = (int) (currentSession.getDuration()
                + TimeUnit.NANOSECONDS.toSeconds(
                        currRelTime - currentSession.getNanoTime()));

        //设置时间
        currentSession.setDuration(duration);
        // Storing the pause nanos makes the next resume use the relative interval check.
        currentSession.setPauseTime(pauseEvent.getNanoTime());
        currentSession.setEndTime(pauseEvent.getTimeMillis());
        //更新db里的event
        ContentValues values = new ContentValues();
        values.put("last_quit_time", pauseEvent.getTimeMillis());
        values.put("duration", duration);
        EventStorage.getInstance(context).updateRecord(0, values);

        // Cleared last, so the next pause is ignored until another resume arrives.
        currentSession.setActive(false);
    }
}
