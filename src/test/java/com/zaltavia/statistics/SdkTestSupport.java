/*
 * Puts the SDK back to its just-loaded state between tests through reflection, and passes queue
 * draining, row reading and field lookup through to the example's ExampleRun.
 */
package com.zaltavia.statistics;

import android.content.Context;

import com.example.zaltavia.demo.ExampleRun;
import com.zaltavia.statistics.core.AgentManager;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * The SDK keeps process-wide singletons; Robolectric reuses one class loader for many tests, so
 * each test starts by clearing them, once what an earlier test queued has run. drain() and rows()
 * are the example's.
 */
public final class SdkTestSupport {

    /**
     * Each pair is a class name, loaded with Class.forName, and a static field that reset() sets
     * to null.
     */
    private static final String[][] SINGLETONS = {
            {"com.zaltavia.statistics.core.AgentManager", "instance"},
            {"com.zaltavia.statistics.storage2.EventStorage", "instance"},
            {"com.zaltavia.statistics.config.ConfigManager", "instance"},
            {"com.zaltavia.statistics.core.SdkPreferences", "instance"},
            {"com.zaltavia.statistics.cell.LocationCollector", "instance"},
    };

    public static void reset() throws Exception {
        // Drains only while an AgentManager instance is set, so queued work finishes before the
        // objects under it are cleared.
        if (field(AgentManager.class, "instance").get(null) != null) {
            drain();
        }
        for (String[] singleton : SINGLETONS) {
            field(Class.forName(singleton[0]), singleton[1]).set(null, null);
        }
        ((java.util.concurrent.atomic.AtomicBoolean) field(ZaltaViaAgent.class, "initialized").get(null)).set(false);
        ((java.util.concurrent.atomic.AtomicBoolean) field(AgentManager.class, "improvementEnabled").get(null)).set(false);
        // Set back to empty strings, not null.
        field(AgentManager.class, "appId").set(null, "");
        field(AgentManager.class, "channelId").set(null, "");
        ((android.util.SparseArray<?>) field(Class.forName("com.zaltavia.statistics.factory.RecordFactory"), "cache").get(null)).clear();
    }

    public static void drain() throws Exception {
        ExampleRun.drain();
    }

    public static List<JSONObject> rows(Context context, String table) throws Exception {
        return ExampleRun.rows(context, table);
    }

    /**
     * Package-private, so tests in this package can read private fields, as UploadTest does with
     * workHandler.
     */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        return ExampleRun.field(type, name);
    }
}
