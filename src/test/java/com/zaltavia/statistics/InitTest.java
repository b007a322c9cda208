/*
 * Tests agent init: ids taken from the manifest meta-data or passed in the call, the SDK version,
 * and the CrashHandler installed as the default handler. Without an app id init logs an error,
 * leaves the app id empty and installs no handler.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zaltavia.statistics.error.CrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Clears any handler an earlier test left, so the CrashHandler checks see only what this
        // test's init installed.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void initTakesIdsFromManifest() throws Exception {
        ZaltaViaAgent.init(app);
        SdkTestSupport.drain();
        assertEquals("demo-app-0001", ZaltaViaAgent.getAppID());
        assertEquals("demo-channel", ZaltaViaAgent.getChannelID());
        assertEquals("2.1.0.f", ZaltaViaAgent.getSDKVersion());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void initWithIdsFromCall() throws Exception {
        ZaltaViaAgent.init(app, "own-app", "own-channel");
        SdkTestSupport.drain();
        assertEquals("own-app", ZaltaViaAgent.getAppID());
        assertEquals("own-channel", ZaltaViaAgent.getChannelID());
    }

    @Test
    public void initWithoutAppIdLogsAndStops() throws Exception {
        // Removes the app id meta-data key from the package info the package manager returns for
        // this app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("YJ_APP_ID");
        ZaltaViaAgent.init(app);
        SdkTestSupport.drain();
        assertEquals("", ZaltaViaAgent.getAppID());
        // Init stops before installing the crash handler, so the handler cleared in setUp stays
        // unset.
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZaltaVia_SDK.ZaltaViaManager")) {
            // The error is logged under this tag with exactly this message.
            logged |= item.msg.equals("app key is null");
        }
        assertTrue(logged);
    }
}
