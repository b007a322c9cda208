/*
 * Wraps ActivityThread's message handling to observe activity lifecycle. It hands each message to
 * the original handler first, then routes code 100 to the launch path, 101 and 102 to the pause
 * path, and 107 to the resume path. Each path turns the message's IBinder token into an Activity
 * with ActivityThread.getActivity and reports its local class name to the ActivityTracker.
 */
package com.zaltavia.statistics.core;

import android.app.Activity;
import android.app.ActivityThread;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaltavia.statistics.util.LogUtils;

import java.lang.reflect.Field;

class LegacyLifecycleCallback implements Handler.Callback {

    final ActivityTracker observer;
    private Handler originalHandler;
    private ActivityThread activityThread;

    public LegacyLifecycleCallback(ActivityTracker observer, Handler originalHandler, ActivityThread activityThread) {
        this.observer = observer;
        this.originalHandler = originalHandler;
        this.activityThread = activityThread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The original handling runs before the lookup, so the tracker is notified after the
        // message has been processed.
        originalHandler.handleMessage(msg);

        switch (msg.what) {
            case 100:
                handleLaunchActivity(msg);
                break;
            case 101:
            case 102:
                handlePauseActivity(msg);
                break;
            case 107:
                handleResumeActivity(msg);
                break;
        }
        // Returning true stops Handler.dispatchMessage from calling the handler's own
        // handleMessage a second time, because the original handler was already called above.
        return true;
    }

    private void handleLaunchActivity(Message msg) {
        Object obj = msg.obj;
        Field f;
        try {
            // For the launch message the token sits in a private field of msg.obj and is read by
            // reflection. The pause and resume messages carry the IBinder directly as obj.
            f = obj.getClass().getDeclaredField("token");
            f.setAccessible(true);
            IBinder iBinder = (IBinder) f.get(obj);
            Activity activity = activityThread.getActivity(iBinder);
            // A token with no matching activity reports nothing.
            if (activity != null) {
                observer.onActivityStarted(activity.getLocalClassName());
            }
        } catch (NoSuchFieldException e) {
            LogUtils.error("ActivityLifecycleObserverApiOld", "", e);
        } catch (IllegalAccessException e) {
            LogUtils.error("ActivityLifecycleObserverApiOld", "", e);
        } catch (IllegalArgumentException e) {
            LogUtils.error("ActivityLifecycleObserverApiOld", "", e);
        }
    }

    private void handleResumeActivity(Message msg) {
        // Only the launch path catches reflection errors; this path and the pause path have no
        // try/catch.
        IBinder iBinder = (IBinder) msg.obj;
        Activity activity = activityThread.getActivity(iBinder);
        if (activity != null) {
            // Launch and resume both call onActivityStarted, so one activity that is launched and
            // then resumed sends two resume events.
            observer.onActivityStarted(activity.getLocalClassName());
        }
    }

    private void handlePauseActivity(Message msg) {
        IBinder iBinder = (IBinder) msg.obj;
        Activity activity = activityThread.getActivity(iBinder);
        if (activity != null) {
            // Leads to ActivityTracker.onActivityEnded, which clears the current name and sends
            // the end-and-pause chain.
            observer.onActivityEnded(activity.getLocalClassName());
        }
    }
}
