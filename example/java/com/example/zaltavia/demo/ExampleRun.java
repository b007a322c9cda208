package com.example.zaltavia.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.storage2.EventStorage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What a user does in the example app, run on Robolectric's device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", 3);
        ZaltaViaAgent.onEvent(main.get(), "level_up", "from example", params);
        drain();
        System.out.println("SDK " + ZaltaViaAgent.getSDKVersion() + ", app id " + ZaltaViaAgent.getAppID()
                + ", channel " + ZaltaViaAgent.getChannelID());
        printTables(app);
    }

    static void printTables(Context context) throws Exception {
        for (String table : new String[]{"session", "activity", "app_event", "error_report"}) {
            List<JSONObject> rows = rows(context, table);
            System.out.println(table + ": " + rows.size() + " rows");
            for (JSONObject row : rows) {
                System.out.println("  " + row);
            }
        }
    }

    /**
     * Runs the main looper and waits, three times over, until the SDK's worker and write threads
     * have handled what was queued, since each hands work to the next.
     */
    public static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            await((Handler) field(AgentManager.class, "workHandler").get(AgentManager.requireInstance()));
            Object storage = field(EventStorage.class, "instance").get(null);
            if (storage != null) {
                await((Handler) field(EventStorage.class, "handler").get(storage));
            }
        }
    }

    private static void await(Handler handler) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        latch.await(10, TimeUnit.SECONDS);
    }

    /**
     * Every row of a table of the SDK's database, as JSON.
     */
    public static List<JSONObject> rows(Context context, String table) throws Exception {
        drain();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("statistics.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + table + " ORDER BY _id", null);
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }

    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
