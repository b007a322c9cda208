package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.example.zaltavia.demo.DetailActivity;
import com.example.zaltavia.demo.MainActivity;
import com.zaltavia.statistics.core.AgentManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Automatic activity and session tracking: the example's declared activities, resumed and paused.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("zaltavia_config", 0).edit().putInt("cfg_enable_statistics_activity", 1).commit();
        main = open(MainActivity.class); // its onCreate calls init
    }

    @Test
    public void twoActivitiesGiveOneSessionAndActivityRows() throws Exception {
        Thread.sleep(1100);
        main.pause();
        ActivityController<DetailActivity> detail = open(DetailActivity.class);
        Thread.sleep(1100);
        detail.pause();

        JSONObject session = single("session");
        List<JSONObject> activities = SdkTestSupport.rows(app, "activity");
        assertEquals(2, activities.size());
        assertTrue(session.getInt("duration") >= 2); // both visits
        assertTrue(session.getLong("last_quit_time") > session.getLong("start_time"));
        String[][] expected = {{"MainActivity", ""}, {"DetailActivity", "MainActivity"}};
        for (int i = 0; i < 2; i++) {
            JSONObject activity = activities.get(i);
            assertEquals(expected[i][0], activity.getString("name"));
            assertEquals(expected[i][1], activity.getString("refer"));
            assertTrue(activity.getInt("duration") >= 1);
            assertEquals(session.getString("session_id"), activity.getString("session_id"));
        }
    }

    @Test
    public void newSessionOnlyAfterTheInterval() throws Exception {
        ZaltaViaAgent.setContinueSessionMillis(1000);
        main.pause();
        main.resume(); // back at once: same session
        main.pause();
        Thread.sleep(1500);
        main.resume(); // back after the interval: new session

        List<JSONObject> sessions = SdkTestSupport.rows(app, "session");
        assertEquals(2, sessions.size());
        assertTrue(sessions.get(1).getInt("interval") >= 1); // whole seconds since the last pause
        assertEquals(3, SdkTestSupport.rows(app, "activity").size());
    }

    @Test
    public void secondResumeIsIgnored() throws Exception {
        Thread.sleep(1100);
        ZaltaViaAgent.onResume(app); // a page resume while the activity's session runs
        main.pause();

        assertTrue(single("session").getInt("duration") >= 1); // still timed from the first resume
    }

    @Test
    public void durationAddsUpOnEachPause() throws Exception {
        Thread.sleep(1100);
        main.pause();
        JSONObject first = single("session");
        assertTrue(first.getInt("duration") >= 1);
        main.resume();
        Thread.sleep(1100);
        main.pause();
        ZaltaViaAgent.onPause(app); // nothing running: ignored

        JSONObject second = single("session");
        assertTrue(second.getInt("duration") >= first.getInt("duration") + 1);
        assertTrue(second.getLong("last_quit_time") >= first.getLong("last_quit_time") + 1000);
    }

    @Test
    public void intervalAndSessionKeptAcrossRestart() throws Exception {
        ZaltaViaAgent.setContinueSessionMillis(3000);
        Thread.sleep(1100);
        main.pause();

        SdkTestSupport.reset(); // a restart: the SDK's objects go, its stored data and settings stay
        ZaltaViaAgent.init(app);
        SdkTestSupport.drain();
        assertEquals(3000, AgentManager.requireInstance().getSessionInterval());

        ZaltaViaAgent.onResume(app); // within the interval of the stored quit time: the same session
        ZaltaViaAgent.onPause(app);
        assertTrue(single("session").getInt("duration") >= 1); // the stored duration goes on
        Thread.sleep(3100);
        ZaltaViaAgent.onResume(app); // past the restored 3000 ms: a new session
        assertEquals(2, SdkTestSupport.rows(app, "session").size());
    }

    /**
     * Created, started and resumed; not made visible, which costs seconds the first time.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type).create().start().resume();
    }

    private JSONObject single(String table) throws Exception {
        List<JSONObject> rows = SdkTestSupport.rows(app, table);
        assertEquals(1, rows.size());
        return rows.get(0);
    }
}
