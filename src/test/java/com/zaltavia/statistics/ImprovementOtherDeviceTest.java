/*
 * Checks that outside a vendor device, in the default sandbox where DeviceUtils.isVendorDevice is
 * false, uploading stays allowed even when the user's improvement choice is tied in and the
 * provider answers "N".
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obtatec.gncustomerservice.ImprovementProvider;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The improvement-plan gate does not apply on other devices (the default sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public class ImprovementOtherDeviceTest {

    @Test
    public void otherDeviceUploadsWhateverTheChoice() throws Exception {
        // Guards the premise: if this sandbox had loaded DeviceUtils as a vendor device, the test
        // would not test the other-device path.
        assertFalse(DeviceUtils.isVendorDevice);
        Application app = ImprovementTest.start();
        Robolectric.setupContentProvider(ImprovementProvider.class, ImprovementTest.CUSTOMER_SERVICE);
        ImprovementProvider.state = "N";
        ZaltaViaAgent.setAssociateUserImprovementPlan(app, true);
        // The provider's "N", which blocks uploads on a vendor device, changes nothing here.
        assertTrue(AgentManager.requireInstance().canUpload());
    }
}
