/*
 * Tests custom events, error reports and uncaught-exception capture as an app reaches them through
 * ZaltaViaAgent, reading results back as stored rows. Each test resets the SDK and installs a
 * recording default handler before init, so the CrashHandler that init installs chains to the
 * recorder rather than ending the process. init() then re-points the CrashHandler's saved handler
 * at this instance's recorder, because that handler outlives a single test. Crashes are raised on
 * a worker thread and joined, so the report and the chained call have both happened before the
 * assertions run.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.zaltavia.demo.MainActivity;
import com.zaltavia.statistics.error.CrashHandler;
import com.zaltavia.statistics.event2.AppEvent;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Custom events, error reports and crash capture, through ZaltaViaAgent as an app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the recorder is called on the crashing worker thread while the test
     * thread reads it.
     */
    private final List<Throwable> chained = Collections.synchronizedList(new ArrayList<Throwable>());
    private final Thread.UncaughtExceptionHandler recorder = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            chained.add(ex);
        }
    };
    /**
     * The handler found before setUp replaced it; tearDown puts it back so the recorder never
     * outlives this test.
     */
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        CrashHandler.setEnabled(true);
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init, so CrashHandler chains to it and never reaches exitProcess.
        Thread.setDefaultUncaughtExceptionHandler(recorder);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        CrashHandler.setEnabled(true);
    }

    private void init() throws Exception {
        ZaltaViaAgent.init(app);
        // Drain first: the handler check and the field write below need init's background work
        // finished.
        SdkTestSupport.drain();
        Object installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashHandler);
        // CrashHandler is one per process and keeps the handler it found when first built, by
        // whichever test ran init first; point it at this test's recorder.
        SdkTestSupport.field(CrashHandler.class, "defaultHandler").set(installed, recorder);
    }

    private Throwable crashOnWorker() throws Exception {
        final RuntimeException crash = new IllegalArgumentException("crash");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        worker.start();
        // The uncaught handler runs on the dying worker thread before it ends, so after join the
        // report is stored and the recorder called.
        worker.join();
        return crash;
    }

    /** The stored message decoded: Base64 (a space every 60 characters) of version + trace. */
    private static String decode(JSONObject errorRow) throws Exception {
        // The MIME decoder skips characters outside the Base64 alphabet, so the inserted spaces
        // need no stripping.
        return new String(Base64.getMimeDecoder().decode(errorRow.getString("message")));
    }

    @Test
    public void eventWithParamsIsStoredInCurrentSession() throws Exception {
        // Building the example activity inits the agent and opens the session the event must
        // belong to.
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", 3);
        ZaltaViaAgent.onEvent(app, "level_up", "from test", params);
        List<JSONObject> rows = SdkTestSupport.rows(app, "app_event");
        assertEquals(1, rows.size());
        JSONObject row = rows.get(0);
        assertEquals("level_up", row.getString("event_id"));
        assertEquals("from test", row.getString("event_label"));
        assertEquals(3, new JSONObject(row.getString("para_map")).getInt("level"));
        assertEquals(SdkTestSupport.rows(app, "session").get(0).getString("session_id"), row.getString("session_id"));
        // The stored row carries a network type other than "**".
        assertNotEquals("**", row.getString("network_type"));
    }

    @Test
    public void sameErrorTwiceRaisesRepeatOnOneRow() throws Exception {
        init();
        Throwable error = new IllegalStateException("boom");
        ZaltaViaAgent.onError(app, error);
        // An identical second error raises repeat on the existing row instead of adding one; a
        // different message below adds a second row.
        ZaltaViaAgent.onError(app, error);
        List<JSONObject> rows = SdkTestSupport.rows(app, "error_report");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getInt("repeat"));
        // The decoded message starts with "1.2", a newline, then the throwable's own trace line.
        assertTrue(decode(rows.get(0)).startsWith("1.2\njava.lang.IllegalStateException: boom"));
        assertEquals(16, rows.get(0).getString("short_hash_code").length());
        ZaltaViaAgent.onError(app, new IllegalStateException("other"));
        assertEquals(2, SdkTestSupport.rows(app, "error_report").size());
    }

    @Test
    public void crashOnWorkerThreadIsReportedThenChained() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        init();
        Throwable crash = crashOnWorker();
        List<JSONObject> rows = SdkTestSupport.rows(app, "error_report");
        assertEquals(1, rows.size());
        assertTrue(decode(rows.get(0)).contains("IllegalArgumentException: crash"));
        assertTrue(chained.contains(crash));
        // onAppStop ended the open session
        assertNotEquals("0", SdkTestSupport.rows(app, "session").get(0).getString("last_quit_time"));
    }

    @Test
    public void refusedCallsStoreNothingAndLongIdsAreCut() throws Exception {
        // Before init both calls are refused and store nothing.
        ZaltaViaAgent.onEvent(app, "early");
        ZaltaViaAgent.onError(app, new IllegalStateException("early"));
        init();
        // Each of these four is refused: an empty id, the id "ZaltaViaAppList", "newPage" with a
        // label, and a null throwable.
        ZaltaViaAgent.onEvent(app, "");
        ZaltaViaAgent.onEvent(app, "ZaltaViaAppList");
        ZaltaViaAgent.onEvent(app, "newPage", "label");
        ZaltaViaAgent.onError(app, null);
        String longText = "0123456789012345678901234567890123456789";
        // A 40-character id and label are both cut to their first 32 characters, and that row is
        // the only one stored.
        ZaltaViaAgent.onEvent(app, longText, longText);
        List<JSONObject> rows = SdkTestSupport.rows(app, "app_event");
        assertEquals(1, rows.size());
        assertEquals(longText.substring(0, 32), rows.get(0).getString("event_id"));
        assertEquals(longText.substring(0, 32), rows.get(0).getString("event_label"));
        assertEquals(0, SdkTestSupport.rows(app, "error_report").size());
    }

    @Test
    public void paramsStoredWithTheSeparatorPlaceholderEnterTheChecksum() throws Exception {
        init();
        AppEvent plain = new AppEvent();
        plain.setParaMap("{\"coins\":120,\"level\":3}");
        AppEvent separated = new AppEvent();
        separated.setParaMap("{\"coins\":120#*##\"level\":3}");
        // A para map using the "#*##" placeholder between entries serializes to the same JSON as
        // one using a comma.
        assertEquals(plain.toJson().toString(), separated.toJson().toString());
    }

    @Test
    public void crashWithReportingOffIsOnlyChained() throws Exception {
        init();
        // With reporting off the crash still reaches the chained handler but no error row is
        // written.
        ZaltaViaAgent.setReportUncaughtExceptions(false);
        Throwable crash = crashOnWorker();
        assertEquals(0, SdkTestSupport.rows(app, "error_report").size());
        assertTrue(chained.contains(crash));
    }
}
