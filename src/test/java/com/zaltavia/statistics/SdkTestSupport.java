package com.zaltavia.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.storage2.EventStorage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The SDK keeps process-wide singletons; Robolectric reuses one class loader for many tests, so
 * each test starts by clearing them. drain() waits until the SDK's threads have handled all that
 * was queued.
 */
public final class SdkTestSupport {

    private static final String[][] SINGLETONS = {
            {"com.zaltavia.statistics.core.AgentManager", "instance"},
            {"com.zaltavia.statistics.storage2.EventStorage", "instance"},
            {"com.zaltavia.statistics.config.ConfigManager", "instance"},
            {"com.zaltavia.statistics.core.SdkPreferences", "instance"},
            {"com.zaltavia.statistics.cell.LocationCollector", "instance"},
    };

    public static void reset() throws Exception {
        for (String[] singleton : SINGLETONS) {
            field(Class.forName(singleton[0]), singleton[1]).set(null, null);
        }
        ((java.util.concurrent.atomic.AtomicBoolean) field(ZaltaViaAgent.class, "initialized").get(null)).set(false);
        field(AgentManager.class, "appId").set(null, "");
        field(AgentManager.class, "channelId").set(null, "");
        ((android.util.SparseArray<?>) field(Class.forName("com.zaltavia.statistics.factory.RecordFactory"), "cache").get(null)).clear();
    }

    /**
     * Runs the main looper and waits for the worker and write threads, twice over, since each
     * hands work to the next.
     */
    public static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AgentManager manager = AgentManager.requireInstance();
            await((Handler) field(AgentManager.class, "workHandler").get(manager));
            await((Handler) field(EventStorage.class, "handler").get(EventStorage.getInstance(null)));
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

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
