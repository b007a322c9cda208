package com.zaltavia.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.obtatec.gncustomerservice.ImprovementProvider;
import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.obtatec.gncustomerservice.aidl.server.StatisticsService;
import com.zaltavia.statistics.core.AgentManager;
import com.zaltavia.statistics.core.ImprovementCheckerSelector;
import com.zaltavia.statistics.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The improvement-plan gate on a vendor device. DeviceUtils reads the manufacturer once per class
 * loader: the distinct @Config (instrumenting the vendor settings stand-in's package, which
 * changes nothing else) gives this class its own sandbox, where the property is set before
 * DeviceUtils loads. Other devices: ImprovementOtherDeviceTest, in the default sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "amigo.provider")
public class ImprovementTest {

    static final String CUSTOMER_SERVICE = "com.obtatec.gncustomerservice";

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowSystemProperties.override("ro.product.manufacturer", "ACME");
        assertTrue(DeviceUtils.isVendorDevice);
        app = start();
        // The customer-service app's service, which the system finds by its action in its package.
        Intent intent = new Intent(IStatisticsInterface.class.getName()).setPackage(CUSTOMER_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(CUSTOMER_SERVICE, StatisticsService.class.getName()),
                Robolectric.setupService(StatisticsService.class).onBind(intent));
    }

    /**
     * Resets the SDK, gives the device an active network and inits the SDK.
     */
    static Application start() throws Exception {
        SdkTestSupport.reset();
        SdkTestSupport.field(Class.forName("com.zaltavia.statistics.core.CustomerServiceChecker"), "service")
                .set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ZaltaViaAgent.init(app);
        SdkTestSupport.drain();
        return app;
    }

    @Test
    public void uploadFollowsUserImprovementChoice() throws Exception {
        AgentManager manager = AgentManager.requireInstance();
        StatisticsService.improvementState = true;
        ZaltaViaAgent.setAssociateUserImprovementPlan(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.canUpload());

        Robolectric.setupContentProvider(ImprovementProvider.class, CUSTOMER_SERVICE);
        ImprovementProvider.state = "N";
        ZaltaViaAgent.setAssociateUserImprovementPlan(app, true);
        assertFalse(manager.canUpload());

        ZaltaViaAgent.setAssociateUserImprovementPlan(app, false);
        assertTrue(manager.canUpload());
    }

    @Test
    public void choiceMadeBeforeInitIsTakenByInit() throws Exception {
        SdkTestSupport.reset();
        StatisticsService.improvementState = false;
        AgentManager.setImprovementEnabled(true);
        ZaltaViaAgent.init(app);
        SdkTestSupport.drain();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AgentManager.requireInstance().canUpload());
    }

    @Test
    public void settingsAnswerBeforeProviderBeforeService() throws Exception {
        StatisticsService.improvementState = true;
        Robolectric.setupContentProvider(ImprovementProvider.class, CUSTOMER_SERVICE);
        ImprovementProvider.state = "N";
        // Readable settings answer before the provider's "N"...
        Settings.System.putInt(app.getContentResolver(), "user_experience", 1);
        assertTrue(new ImprovementCheckerSelector(app).isImprovementEnabled());

        // ...and, with settings unreadable (only 0 and 1 count), the provider before the service.
        Settings.System.putInt(app.getContentResolver(), "user_experience", -1);
        assertFalse(new ImprovementCheckerSelector(app).isImprovementEnabled());
    }
}
