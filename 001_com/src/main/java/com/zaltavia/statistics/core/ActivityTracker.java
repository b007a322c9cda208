/*
 * Turns activity lifecycle signals into chains of parent-linked events and tracks the current and
 * previous activity names. onActivityStarted sends a ResumeEvent whose parent is an
 * ActivityStartEvent through AgentManager.sendResume. onActivityEnded and onActivityStopped send
 * pause chains through sendPause. The activityResumed flag is shared with ActivityResumeChecker
 * and lets each start end only once. recordActivityStart and updateCurrentActivityInfo handle
 * storage: the first saves a start record and remembers its start nanos, and the second writes the
 * elapsed duration back.
 */
package com.zaltavia.statistics.core;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.event.BaseEvent;
import com.zaltavia.statistics.event.PageEndEvent;
import com.zaltavia.statistics.core.event.ActivityEndEvent;
import com.zaltavia.statistics.event.ActivityStartEvent;
import com.zaltavia.statistics.core.event.PauseEvent;
import com.zaltavia.statistics.core.event.ResumeEvent;
import com.zaltavia.statistics.storage2.EventStorage;
import com.zaltavia.statistics.util.EventUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ActivityTracker {
    // TAG
    static final String TAG = ActivityTracker.class.getSimpleName();

    protected Context context;

    protected PageInfo currentActivity;

    private String currentActivityName = null;
    private String previousActivityName = null;
    /**
     * Set true on start and false on end or stop. Because onActivityStopped uses compareAndSet on
     * it, only one ActivityEndEvent is produced per start.
     */
    AtomicBoolean activityResumed = new AtomicBoolean(false);
    private ActivityResumeChecker resumeChecker = new ActivityResumeChecker(this);

    protected ActivityTracker(Context context) {
        this.context = context;
        // The resume checker is scheduled 10 ms later only when the context's package name equals
        // this fixed value. For every other package it never runs.
        if ("com.example.youjusdktestapp".equals(context.getPackageName())) {
            AgentManager.mainHandler.postDelayed(resumeChecker, 10);
        }
    }
    protected void onActivityStarted(String name) {
        activityResumed.set(true);
        currentActivityName = name;
        long timeInMillis = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        // The same millis and nanos values go into both events, so the resume and its start share
        // one timestamp.
        ResumeEvent resumeEvent = new ResumeEvent(timeInMillis, nanoTime, true);
        // SessionObserver.startNewSession marks this parent as reported when it opens a new
        // session. recordActivityStart later reads that mark through isReported.
        resumeEvent.setParent(new ActivityStartEvent(name, previousActivityName, timeInMillis, nanoTime));

        AgentManager.getInstance(context).sendResume(resumeEvent);

    }
    protected void onActivityEnded(String name) {
        activityResumed.set(false);
        long timeInMillis = System.currentTimeMillis();
        long nanoTime = System.nanoTime();

        AgentManager am = AgentManager.getInstance(context);
        // Saved before clearing so that the next start's ActivityStartEvent carries this name as its
        // previous page.
        previousActivityName = currentActivityName;
        currentActivityName = null;
        String pageName = am.getPageName();
        // The pause is the innermost parent, so every chain sent below still ends in a PauseEvent
        // that the session logic can read.
        ActivityEndEvent activityEndEvent = new ActivityEndEvent(name, timeInMillis, nanoTime);
        activityEndEvent.setParent(new PauseEvent(timeInMillis, nanoTime, true));
        // Nesting order is page end, then activity end, then pause when a page name is set.
        // Without a page name it is activity end, then pause.
        if (pageName != null) {
            PageEndEvent pageEndEvent = new PageEndEvent(pageName, timeInMillis, nanoTime);
            pageEndEvent.setActivityName(name);
            pageEndEvent.setParent(activityEndEvent);
            AgentManager.getInstance(context).sendPause(pageEndEvent);
        } else {
            AgentManager.getInstance(context).sendPause(activityEndEvent);
        }
    }

    protected void onActivityStopped() {
        long timeInMillis = System.currentTimeMillis();
        long nanoTime = System.nanoTime();
        PauseEvent pauseEvent = new PauseEvent(timeInMillis, nanoTime, true);
        BaseEvent e = pauseEvent;
        // After a start, the first stop sends an ActivityEndEvent with a pause parent and clears
        // the current name. A second stop finds the flag already false and sends only the bare
        // PauseEvent.
        if (activityResumed.compareAndSet(true, false)) {
            e = new ActivityEndEvent(currentActivityName, timeInMillis, nanoTime);
            previousActivityName = currentActivityName;
            currentActivityName = null;
            e.setParent(pauseEvent);
        }
        AgentManager.getInstance(context).sendPause(e);
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    public void recordActivityStart(ActivityStartEvent activityEvent) {
        boolean isActivity = activityEvent.isReported();
        String activityName = activityEvent.getName();
        long timeMillis = activityEvent.getTimeMillis();
        long nanoTime = activityEvent.getNanoTime();

        // Keeps the start nanos that updateCurrentActivityInfo subtracts from to compute the
        // duration.
        this.currentActivity = new PageInfo(activityName, timeMillis, nanoTime);

        EventUtils.buildEvent(context, activityName,
                activityEvent.getRefer(), timeMillis, isActivity).save(context);
    }

    public void updateCurrentActivityInfo(ActivityEndEvent activityEvent) {
        // An end with no recorded start writes nothing.
        if (currentActivity == null) {
            LogUtils.debug(TAG, "updateCurrentActivityInfo no activity there");
            return;
        }

        // The result is truncated to whole seconds. For example, a start at 1,000,000,000 ns and
        // an end at 3,500,000,000 ns store 2.
        int duration = (int) TimeUnit.NANOSECONDS.toSeconds(
                activityEvent.getNanoTime() - currentActivity.getStartNanos());
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        // Writes to record 1, while SessionObserver keeps its session fields in record 0.
        EventStorage.getInstance(context).updateRecord(1, values);
    }
}
