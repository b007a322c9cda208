/*
 * Drives the example app through one user session on Robolectric against a local stub stats
 * server, printing the SDK's tables and the server's requests at each stage. Time moves through
 * pass, which both sleeps and advances the main looper's clock. Before anything is read, drain and
 * awaitUpload wait for the SDK's main, worker, write and upload threads to finish queued work.
 * Helpers reach private SDK fields by reflection through field, so they depend on those field
 * names.
 */
package com.example.zaltavia.demo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.gamesdk.GamePlatform;
import com.obtatec.gamesdk.notice.NoticeManager;
import com.obtatec.gamesdk.utils.Constant;
import com.obtatec.gsp.common.GnCommonConfig;
import com.obtatec.gsp.floatingwindow.FloatingWindowService;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.server.StatsServer;
import com.zaltavia.statistics.storage2.EventStorage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * What a user does in the example app, run on Robolectric's device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * The first notice has showPay true; the second omits it, so JSONParser's optBoolean reads it
     * as false.
     */
    private static final String NOTICES = "[{\"name\":\"Server maintenance tonight\",\"type\":\"1\","
            + "\"url\":\"https://n.example/1\",\"showPay\":true},"
            + "{\"name\":\"Double coins weekend\",\"type\":\"2\",\"url\":\"https://n.example/2\"}]";

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the app opens, so every request the SDK makes lands in server.requests,
        // printed after the first upload.
        StatsServer server = new StatsServer("stubs/stats-server.properties");
        server.start();
        // Device state is set before any activity starts, so the SDK's first reads already see
        // Wi-Fi, the operator, the cell and the fix.
        setUpDevice(app);
        // The host's own crash handler, which the SDK's handler passes crashes on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                System.out.println("app crashed on " + thread.getName() + ": " + e);
            }
        });

        System.out.println("== open the app, two events, two pages, the detail screen, a pause past the session interval");
        // setup() runs create, start and resume, so the app is already open when the interval on
        // the next line is set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With a 1000 ms interval, the 1100 ms and 1500 ms pauses in this run each exceed it.
        ZaltaViaAgent.setContinueSessionMillis(1000);
        ZaltaViaAgent.setLocationEnabled(true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", 3);
        ZaltaViaAgent.onEvent(main.get(), "level_up", "from example", params);
        Map<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("coins", 120);
        ZaltaViaAgent.onEvent(main.get(), "purchase", "shop", purchase);
        // Each page is held open for 1100 ms of both real and looper time between its start and
        // end.
        for (String page : new String[]{"shop", "ranking"}) {
            ZaltaViaAgent.onPageStart(main.get(), page);
            pass(1100);
            ZaltaViaAgent.onPageEnd(main.get(), page);
        }
        openDetail(main);
        pass(1500);
        // openDetail left main paused; resuming it after 1500 ms, past the 1000 ms interval, is
        // the return to the app.
        main.resume();
        System.out.println("== the same error twice, a crash on a worker thread");
        IllegalStateException error = new IllegalStateException("example error");
        // The same Throwable instance is reported twice, so error_report shows how the SDK stores
        // a repeat.
        ZaltaViaAgent.onError(main.get(), error);
        ZaltaViaAgent.onError(main.get(), error);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalArgumentException("example crash");
            }
        }, "example-worker");
        worker.start();
        // join waits for the thread to die; its uncaught exception goes through the SDK's handler
        // to the host handler above, and drain then lets the stored report reach the database.
        worker.join();
        drain();
        printTables(app);

        System.out.println("== the game SDK's notice window");
        showNotices(main.get());

        System.out.println("== the app goes to the background: the SDK uploads");
        toBackground(main);
        // Printed after toBackground has waited for the upload thread, so the list includes this
        // upload's requests.
        System.out.println("server requests: " + server.requests);
        printTables(app);

        System.out.println("== back in the app: the server's config turned activity statistics on");
        // start().resume() brings the stopped activity back to the foreground.
        main.start().resume();
        openDetail(main);
        main.resume();
        printTables(app);
        toBackground(main);
        // Stopped only after the last upload has been awaited, so those requests still reach it.
        server.stop();
    }

    /**
     * Lets the time pass on the device: the main looper runs what falls due meanwhile, as it would
     * on a phone.
     */
    private static void pass(long millis) throws InterruptedException {
        // Sleeping keeps real clock readings in step; idleFor advances Robolectric's clock and
        // runs messages due within the same span. For example, a check posted 1000 ms ahead runs
        // during pass(1100).
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void openDetail(ActivityController<MainActivity> main) throws Exception {
        // Main is paused before Detail is set up, the order of a real activity switch.
        main.pause();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class).setup();
        pass(1100);
        // Main is not resumed here; each caller resumes it when it wants.
        detail.pause().stop();
    }

    /**
     * Leaves the app, runs the upload check the SDK posts a second later, and waits for the upload.
     */
    public static void toBackground(ActivityController<MainActivity> main) throws Exception {
        pass(1100);
        // Pausing and then stopping main leaves no activity in the foreground.
        main.pause().stop();
        drain();
        // This pass must exceed the one-second delay of the posted upload check, hence 1100 ms.
        pass(1100);
        awaitUpload();
    }

    /**
     * Waits for the SDK's single upload thread, then for what it handed to the write thread.
     */
    public static void awaitUpload() throws Exception {
        // An empty task is queued behind the upload and awaited. With one upload thread, it runs
        // only after earlier jobs finish, and get throws TimeoutException after 30 s.
        drain();
        ((ExecutorService) field(AgentManager.class, "threadPool").get(AgentManager.requireInstance()))
                .submit(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).get(30, TimeUnit.SECONDS);
        // Work the upload handed to the write thread is drained again, so its effect on the tables
        // is visible.
        drain();
    }

    /**
     * The device: Wi-Fi, a SIM operator, an LTE cell and a network location fix.
     */
    private static void setUpDevice(Application app) {
        // Connected TYPE_WIFI, the active network the SDK reads for records and its upload checks.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Fine location permission lets the SDK read the cell and the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Five digits, so it passes isValidOperator's five-to-six digit check.
        ShadowSystemProperties.override("gsm.operator.numeric", "46001");
        // A single LTE cell whose MCC 460 and MNC 01 agree with the operator code above.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Collections.<CellInfo>singletonList(
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("460").setMnc("01").setCi(1234).setPci(5).setTac(77).build()).build()));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // Timestamped with the current time, so the fix is current when the SDK reads it.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /**
     * Shows the notice window with two notices, prints what it shows, taps the first notice, then
     * closes the window with its Events button.
     */
    private static void showNotices(Activity activity) {
        // Util reads this context for assets and for starting activities, so it and the static
        // game SDK fields below are set before the window is built.
        FloatingWindowService.setAppContext(activity);
        GamePlatform.sActivity = activity;
        GnCommonConfig.sIsInitSuccess = true;
        GnCommonConfig.sAppId = "game-7";
        Constant.sAccount = "player1";
        NoticeManager.getInstance().showNotice(activity, NOTICES);
        // Runs queued main-looper work so the dialog is shown and laid out before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        printViews((ViewGroup) dialog.findViewById(android.R.id.content), "  ");
        // Child 0 of the content frame is the layout showNotice built. Its children are the
        // account header, the notice list and the buttons, in that order, so index 1 is the list.
        ViewGroup window = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) window.getChildAt(1)).getChildAt(0).performClick();
        // getNextStartedActivity consumes one started intent, so the later call reports the
        // button's own intent.
        System.out.println("tap on the first notice starts " + shadowOf(activity.getApplication()).getNextStartedActivity());
        window.findViewById(24).performClick();
        System.out.println("Events button starts " + shadowOf(activity.getApplication()).getNextStartedActivity()
                + ", window showing: " + dialog.isShowing());
    }

    /**
     * Depth-first: each child is printed, with its text if it is a TextView, before its own
     * children, two spaces deeper per level.
     */
    private static void printViews(ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + text);
            if (view instanceof ViewGroup) {
                printViews((ViewGroup) view, indent + "  ");
            }
        }
    }

    static void printTables(Context context) throws Exception {
        // rows drains the SDK's threads before each query, so the counts include writes still
        // pending.
        for (String table : new String[]{"session", "activity", "app_event", "error_report"}) {
            List<JSONObject> rows = rows(context, table);
            System.out.println(table + ": " + rows.size() + " rows");
            // Any run of 120 or more Base64 or space characters keeps its first 60 followed by
            // "..."; a 100-character run stays whole, since the pattern needs 60 plus at least 60
            // more.
            for (JSONObject row : rows) {
                // a long error message is shown cut
                System.out.println("  " + row.toString().replaceAll("([A-Za-z0-9+/= ]{60})[A-Za-z0-9+/= ]{60,}", "$1..."));
            }
        }
    }

    /**
     * Runs the main looper and waits, three times over, until the SDK's worker and write threads
     * have handled what was queued, since each hands work to the next.
     */
    public static void drain() throws Exception {
        // Three rounds, because work at one stage can queue more at the next: the main looper
        // hands off to the worker, and the worker to the write thread.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            await((Handler) field(AgentManager.class, "workHandler").get(AgentManager.requireInstance()));
            // The store's static instance is null until the SDK first creates it, so its handler
            // is awaited only once it exists.
            Object storage = field(EventStorage.class, "instance").get(null);
            if (storage != null) {
                await((Handler) field(EventStorage.class, "handler").get(storage));
            }
        }
    }

    private static void await(Handler handler) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        // The posted task runs after messages already queued on that looper for now or earlier;
        // messages delayed to a later time are not waited for.
        handler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        // Returns after at most 10 s, whether or not the latch was counted down.
        latch.await(10, TimeUnit.SECONDS);
    }

    /**
     * Every row of a table of the SDK's database, as JSON.
     */
    public static List<JSONObject> rows(Context context, String table) throws Exception {
        // Drained first, so pending writes are in the file before it is opened.
        drain();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("statistics.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Sorted by _id so the rows print in a stable order.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY _id", null);
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString turns every column, numbers included, into text. A NULL column gives
                // null, which JSONObject.put drops from the row.
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, and throws
        // NoSuchFieldException if the name changes; setAccessible lets private fields be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
