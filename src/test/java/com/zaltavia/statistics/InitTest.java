package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initReadsManifest() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        ZaltaViaAgent.init(context);
        Thread.sleep(1000);
        assertEquals("demo-app-0001", ZaltaViaAgent.getAppID());
    }
}
