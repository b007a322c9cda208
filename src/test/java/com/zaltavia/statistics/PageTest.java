/*
 * Robolectric tests of page tracking through ZaltaViaAgent. Each test resets the SDK's singletons,
 * drives onPageStart/onPageEnd or the deprecated onResume/onPause, then reads stored rows of the
 * app_event and session tables as JSON. A start paired with a matching end, in the same session
 * and activity, is expected to give one "newPage" event whose para_map holds name, activity,
 * duration and start_time. Mismatched ends, empty names and calls before init are expected to
 * store nothing. Calls made from a worker thread are covered too.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.example.zaltavia.demo.DetailActivity;
import com.example.zaltavia.demo.MainActivity;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.util.TimeUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Page tracking (onPageStart/onPageEnd) and the deprecated onResume/onPause.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must come first: it drains what an earlier test queued, then clears the process-wide
        // singletons so every test starts uninitialized.
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pagesGiveNewPageEvents() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        long start = System.currentTimeMillis();
        ZaltaViaAgent.onPageStart(main, "home");
        // Just over a second, so the first page's duration, counted in whole seconds, reaches 1;
        // the second page is ended at once and expects 0.
        Thread.sleep(1100);
        ZaltaViaAgent.onPageEnd(main, "home");
        ZaltaViaAgent.onPageStart(app, "list"); // a Context: the page is put on the current activity
        ZaltaViaAgent.onPageEnd(app, "list");

        List<JSONObject> events = SdkTestSupport.rows(app, "app_event");
        // Rows come back in the order stored: index 0 is "home", index 1 is "list", matching the
        // names array.
        assertEquals(2, events.size());
        String session = SdkTestSupport.rows(app, "session").get(0).getString("session_id");
        String[] names = {"home", "list"};
        for (int i = 0; i < 2; i++) {
            JSONObject event = events.get(i);
            JSONObject params = new JSONObject(event.getString("para_map"));
            assertEquals("newPage", event.getString("event_id"));
            assertEquals(session, event.getString("session_id"));
            assertEquals(names[i], params.getString("name"));
            assertEquals("MainActivity", params.getString("activity"));
            assertTrue(i == 0 ? params.getInt("duration") >= 1 : params.getInt("duration") == 0);
            // start_time is the formatted form of the row's occur_time, so occur_time must be the
            // page's start.
            assertEquals(TimeUtil.formatTime(event.getLong("occur_time")), params.getString("start_time"));
        }
        // The end came about 1100 ms after start, so a gap under 1000 ms proves occur_time records
        // the start, not the end.
        assertTrue(events.get(0).getLong("occur_time") - start < 1000);
    }

    @Test
    public void deprecatedResumeAndPauseDriveTheSession() throws Exception {
        ZaltaViaAgent.onResume(app); // inits the SDK; "Application" is no declared activity
        // Over one second between resume and pause, so the session's whole-second duration reaches
        // at least 1.
        Thread.sleep(1100);
        ZaltaViaAgent.onPause(app);

        JSONObject session = single("session");
        assertTrue(session.getInt("duration") >= 1);
        // The quit time trails the start by at least the 1000 ms slept.
        assertTrue(session.getLong("last_quit_time") >= session.getLong("start_time") + 1000);
        // the pause leaves the background upload check (BackgroundUploadTask) due one second later
        assertEquals(SystemClock.uptimeMillis() + 1000,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void mismatchedEndStoresNothing() throws Exception {
        ZaltaViaAgent.onResume(app);
        ZaltaViaAgent.onPageStart(app, "a");
        ZaltaViaAgent.onPageEnd(app, "b"); // other page: "a" is dropped
        // "a" was already dropped by the mismatched end, so this end stores nothing either.
        ZaltaViaAgent.onPageEnd(app, "a");

        // With a 100 ms continue interval and 300 ms between pause and resume, the resume opens a
        // new session, so "c", started in the old one, is refused.
        ZaltaViaAgent.setContinueSessionMillis(100);
        ZaltaViaAgent.onPageStart(app, "c");
        ZaltaViaAgent.onPause(app);
        Thread.sleep(300);
        ZaltaViaAgent.onResume(app);
        ZaltaViaAgent.onPageEnd(app, "c"); // other session
        // None of the four ends so far may have stored an event.
        assertEquals(0, SdkTestSupport.rows(app, "app_event").size());

        // A 30 s interval keeps the activity switches below within one session.
        ZaltaViaAgent.setContinueSessionMillis(30000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        ZaltaViaAgent.onPageStart(main.get(), "d");
        main.pause(); // the activity's pause ends its page: stored once
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).create().start().resume().get();
        ZaltaViaAgent.onPageEnd(detail, "d"); // other activity

        // single() also asserts exactly one row: the later end from DetailActivity added none.
        JSONObject params = new JSONObject(single("app_event").getString("para_map"));
        assertEquals("d", params.getString("name"));
        assertEquals("MainActivity", params.getString("activity"));
    }

    @Test
    public void emptyNameAndCallsBeforeInitRefused() throws Exception {
        // Before any init: expected to be refused with an "SDK not init" log.
        ZaltaViaAgent.onPageStart(app, "early");
        ZaltaViaAgent.onPageEnd(app, "early");
        ZaltaViaAgent.onResume(app);
        // After init, an empty name is refused and logged as "pageName is null".
        ZaltaViaAgent.onPageStart(app, "");
        ZaltaViaAgent.onPageEnd(app, "");

        assertEquals(0, SdkTestSupport.rows(app, "app_event").size());
        String logs = "";
        // Messages under the agent's log tag are joined into one string, which is also the
        // assertion message, so a failure shows them all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZaltaVia_SDK.ZaltaViaAgent")) {
            logs += item.msg + "\n";
        }
        assertTrue(logs, logs.contains("onPageStart() SDK not init") && logs.contains("onPageEnd() SDK not init"));
        assertTrue(logs, logs.contains("onPageStart , pageName is null") && logs.contains("onPageEnd , pageName is null"));
    }

    @Test
    public void callsFromAnotherThreadAreStored() throws Exception {
        ZaltaViaAgent.init(app);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZaltaViaAgent.onResume(app);
                ZaltaViaAgent.onPageStart(app, "one");
                ZaltaViaAgent.onPageEnd(app, "one");
                ZaltaViaAgent.onPageStart(app, "two");
                AgentManager.getInstance(app).onAppStop(); // as the crash handler calls it
            }
        });
        thread.start();
        // join() makes the worker's writes finish before the rows are read.
        thread.join();

        List<JSONObject> events = SdkTestSupport.rows(app, "app_event");
        // "one" ended normally; "two" was still open and is stored by onAppStop.
        assertEquals(2, events.size());
        assertEquals("two", new JSONObject(events.get(1).getString("para_map")).getString("name"));
        // onAppStop is also expected to record the session's quit time.
        assertTrue(single("session").getLong("last_quit_time") > 0);
    }

    /**
     * Fails the test unless the table holds exactly one row, then returns it.
     */
    private JSONObject single(String table) throws Exception {
        List<JSONObject> rows = SdkTestSupport.rows(app, table);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
