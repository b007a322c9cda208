/*
 * Robolectric tests of upload against a local StatsServer, started per test from a properties
 * file. Each test opens the example's MainActivity, which inits the SDK, records events, and sends
 * the app to the background to trigger an upload. It then checks the server's requests and records
 * and the rows left in the SDK's tables. The "zaltavia_config" preferences and the shadowed
 * ConnectivityManager set the limits and network type in force. The upload switches are static and
 * reset() leaves them alone, so tearDown turns both back on.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.example.zaltavia.demo.ExampleRun;
import com.example.zaltavia.demo.MainActivity;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.server.StatsServer;
import com.zaltavia.statistics.storage2.EventStorage;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Upload, its switches and config sync against the statistics server stand-in (port 443).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private StatsServer server;
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        server = new StatsServer("stubs/stats-server.properties");
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Turns on activity statistics, so each visit also stores an activity row that uploads
        // must carry and remove.
        config().edit().putInt("cfg_enable_statistics_activity", 1).commit();
        // Every test starts on a connected Wi-Fi network; subtype 0 is unused for Wi-Fi.
        network(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void tearDown() {
        server.stop();
        ZaltaViaAgent.setUploadEnabledWhenWifi(true);
        ZaltaViaAgent.setUploadEnabledWhenDataConnection(true);
    }

    @Test
    public void goingToBackgroundUploadsTheRowsAndRemovesThem() throws Exception {
        start("level_up");
        ZaltaViaAgent.onError(main.get(), new IllegalStateException("boom"));
        toBackground();
        // Four records in a fixed tag order; index 1, tag 9, is the event record, as the next
        // assertion checks.
        assertEquals("[7, 9, 8, 10]", tags().toString());
        assertTrue(server.records.get(1).json.contains("\"ei\":\"level_up\""));
        assertTrue(server.deviceInfo.contains("\"ai\":\"demo-app-0001\""));
        // A successful upload empties all three event tables.
        assertEquals(0, count("app_event") + count("activity") + count("error_report"));
        // the newest session stays, marked as uploaded
        assertEquals("1", SdkTestSupport.rows(app, "session").get(0).getString("has_uploaded"));
    }

    @Test
    public void switchesStopUploadOnTheirNetworkType() throws Exception {
        // With the Wi-Fi switch off while on Wi-Fi, no upload request is sent at all.
        ZaltaViaAgent.setUploadEnabledWhenWifi(false);
        start("level_up");
        toBackground();
        assertEquals(0L, uploads());
        ZaltaViaAgent.setUploadEnabledWhenWifi(true);
        foreground();
        toBackground();
        assertTrue(tags().contains(9));
        assertEquals(0, count("app_event"));

        ZaltaViaAgent.onEvent(main.get(), "on_mobile");
        ZaltaViaAgent.setUploadEnabledWhenWifi(false);
        ZaltaViaAgent.setUploadEnabledWhenDataConnection(false);
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        foreground();
        toBackground();
        // On LTE with both switches off, the count stays at 1, the upload from the Wi-Fi round;
        // the Wi-Fi switch has no bearing here.
        assertEquals(1L, uploads());
        ZaltaViaAgent.setUploadEnabledWhenDataConnection(true);
        foreground();
        toBackground();
        assertEquals(2L, uploads());
        assertEquals(0, count("app_event"));
    }

    @Test
    public void unchangedDeviceInfoIsLeftOutOnASlowNetwork() throws Exception {
        // Config version 2 appears as c=2 in both URLs, and no config sync follows. The second URL
        // has d=0: device info unchanged since the first upload is left out on UMTS.
        config().edit().putInt("cfg_ver_num", 2).putInt("cfg_min_flow_upload_once_mobile", 0).commit();
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        start("first");
        toBackground();
        foreground();
        toBackground();
        assertEquals("[/stats/uploadData?vno=5&c=2&d=1, /stats/uploadData?vno=5&c=2&d=0]",
                server.requests.toString());
    }

    @Test
    public void configFetchedAfter900IsSavedAndUsed() throws Exception {
        start("level_up");
        toBackground();
        // The second request, after the upload, is the config sync, carrying v=1 and the app key.
        assertTrue(server.requests.get(1).startsWith("/stats/sysncfg?v=1&vno=5&appkey=demo-app-0001"));
        SharedPreferences cfg = config();
        assertEquals(2, cfg.getInt("cfg_ver_num", 0));
        assertEquals(200000, cfg.getInt("cfg_wifi_max_upload_size", 0));
        assertEquals(20000, cfg.getInt("cfg_gprs_max_upload_size", 0));
        assertEquals(3000, cfg.getInt("cfg_table_max_number", 0));
        assertEquals(5, cfg.getInt("cfg_appevent_count_when_check_upload", 0));

        // the server's app-event count (5, not the default 10) schedules the upload
        Handler worker = (Handler) SdkTestSupport.field(AgentManager.class, "workHandler")
                .get(AgentManager.requireInstance());
        // Before each of the five events, message 599 is not yet scheduled; only the fifth
        // schedules it.
        for (int i = 0; i < 5; i++) {
            assertFalse(worker.hasMessages(599));
            ZaltaViaAgent.onEvent(app, "tap" + i);
            SdkTestSupport.drain();
        }
        assertTrue(worker.hasMessages(599));
        // Advancing the worker's looper by 180 seconds runs message 599 if it falls due within
        // that time.
        shadowOf(worker.getLooper()).idleFor(Duration.ofSeconds(180));
        awaitUpload();
        assertEquals(0, count("app_event"));
        // the upload now carries config version 2: answered 901, no second config request
        assertEquals(3, server.requests.size());
    }

    @Test
    public void onlyRowsUpToTheSentIdsAreRemoved() throws Exception {
        start("sent");
        SdkTestSupport.drain();
        EventStorage storage = EventStorage.getInstance(app);
        // Building a payload records which rows it took. The event added afterwards comes later,
        // so removeSentRecords keeps it.
        assertTrue(storage.getPayload(true, 100000).length > 0);
        ZaltaViaAgent.onEvent(app, "after_payload");
        SdkTestSupport.drain();
        storage.removeSentRecords();
        List<JSONObject> rows = SdkTestSupport.rows(app, "app_event");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).toString().contains("after_payload"));
    }

    @Test
    public void status500KeepsRowsAnd901RemovesThemWithoutConfig() throws Exception {
        server.status = 500;
        start("level_up");
        toBackground();
        // After a 500 only the upload request is seen, with no config sync, and every row stays.
        assertEquals(1, server.requests.size());
        assertEquals(1, count("app_event"));
        assertEquals(1, count("activity"));

        // the next start uploads what an earlier run left
        server.status = 901;
        // A fresh init with rows left over is expected to upload them on start.
        SdkTestSupport.reset();
        ZaltaViaAgent.init(app);
        awaitUpload();
        assertEquals(2, server.requests.size());
        assertEquals(0, count("app_event") + count("activity"));
        // A 901 removes the rows but leaves the config version at its default of 1.
        assertEquals(1, config().getInt("cfg_ver_num", 1));
    }

    @Test
    public void sizeLimitPerNetworkTypeLeavesRowsForTheNextUpload() throws Exception {
        // Wi-Fi uploads are capped at 1000, mobile ones at 100000, so on Wi-Fi only part of the
        // six events fits.
        config().edit().putInt("cfg_ver_num", 2).putInt("cfg_wifi_max_upload_size", 1000)
                .putInt("cfg_gprs_max_upload_size", 100000).commit();
        start("e0");
        for (int i = 1; i < 6; i++) {
            ZaltaViaAgent.onEvent(app, "e" + i);
        }
        toBackground();
        int left = count("app_event");
        assertTrue(left > 0 && left < 6);
        // Each uploaded event is one tag-9 record: with 2 rows left, 4 records were sent.
        assertEquals(6L - left, tags().stream().filter(t -> t == 9).count());

        // Switching to LTE applies the larger limit, so the rest go and the tag-9 total reaches 6.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        foreground();
        toBackground();
        assertEquals(0, count("app_event"));
        assertEquals(6L, tags().stream().filter(t -> t == 9).count());
    }

    /** Opens the example's MainActivity (which inits the SDK) and records one event. */
    private void start(String event) throws Exception {
        // setup() creates, starts, resumes and makes the activity visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ZaltaViaAgent.onEvent(main.get(), event);
    }

    private void foreground() {
        // After toBackground, the controller needs start and resume to bring the activity back.
        main.start().resume();
    }

    private void toBackground() throws Exception {
        ExampleRun.toBackground(main);
    }

    private void awaitUpload() throws Exception {
        ExampleRun.awaitUpload();
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Replaces the active network; the SDK reads it at upload time, so it chooses which switch
        // and size limit apply.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private SharedPreferences config() {
        return app.getSharedPreferences("zaltavia_config", 0);
    }

    private int count(String table) throws Exception {
        return SdkTestSupport.rows(app, table).size();
    }

    private long uploads() {
        // Counts only upload requests, not config syncs.
        return server.requests.stream().filter(r -> r.startsWith("/stats/uploadData")).count();
    }

    private List<Integer> tags() {
        // The tag of each record the server received, in arrival order.
        return server.records.stream().map(r -> r.tag).collect(Collectors.toList());
    }
}
