/*
 * Tests location collection switched on by setLocationEnabled: the device's cell and network fix
 * reach LocationCollector, then the records stored for later events. setDevice sets the shadowed
 * LTE cell and a network fix, awaitValues polls the collector until both strings match, and
 * initAndEnable combines these with init for the common start. Collection runs on its own
 * HandlerThread, read by reflection, which ends when collection is disabled or 60 s after the last
 * enable, and a later enable starts a new thread. CellLocator is also driven directly to pin down
 * the GSM, LTE and CDMA cell strings.
 */
package com.zaltavia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.zaltavia.statistics.cell.LocationCollector;
import com.zaltavia.statistics.cell.ResultListener;
import com.zaltavia.statistics.locator.cell.CellLocator;
import com.zaltavia.statistics.util.CommonUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Location collection (setLocationEnabled): the device's cell and network fix reach the collector
 * and the stored records; the cell string formats; collection starting again after its shutdown.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = app.getSystemService(TelephonyManager.class);

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.reset();
        // Collection reads location and Wi-Fi scan results, so both permissions are granted first.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
        // The operator code the cell strings need; CommonUtil.initNetworkInfo reads it at init.
        ShadowSystemProperties.override("gsm.operator.numeric", "46001");
    }

    /**
     * The device's LTE cell and network fix.
     */
    private void setDevice(int ci, double lat, double lng) {
        // Mcc 460, mnc "01", pci 5 and tac 77 with the given ci; the cell string is
        // mcc_mnc_ci_pci_tac with mnc as a number, for ci 1234: "460_1_1234_5_77".
        shadowOf(tm).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01").setCi(ci)
                        .setPci(5).setTac(77).build()).build()));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // Network fix with the current time; the collector stores it as lat_lng, for 39.9, 116.4:
        // "39.9_116.4".
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private void awaitValues(String cell, String location) throws Exception {
        LocationCollector collector = LocationCollector.getInstance(app);
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each time; cell and
        // location are compared joined, so both must match to stop early.
        for (int i = 0; i < 100 && !(cell + location).equals(collector.getCell() + collector.getLocation()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // After the wait both values are asserted separately, giving a clear failure for whichever
        // did not arrive.
        assertEquals(cell, collector.getCell());
        assertEquals(location, collector.getLocation());
    }

    /**
     * Inits the SDK and enables collection on a device in cell 1234 at 39.9, 116.4.
     */
    private void initAndEnable() throws Exception {
        setDevice(1234, 39.9, 116.4);
        ZaltaViaAgent.init(app);
        SdkTestSupport.drain();
        ZaltaViaAgent.setLocationEnabled(true);
        SdkTestSupport.drain();
        awaitValues("460_1_1234_5_77", "39.9_116.4");
    }

    private HandlerThread thread() throws Exception {
        // The collector's working thread, read by reflection, so tests can wait for it to end and
        // compare it with a later one.
        return (HandlerThread) SdkTestSupport.field(LocationCollector.class, "thread")
                .get(LocationCollector.getInstance(app));
    }

    private JSONObject eventRow(String id) throws Exception {
        ZaltaViaAgent.onEvent(app, id);
        List<JSONObject> rows = SdkTestSupport.rows(app, "app_event");
        return rows.get(rows.size() - 1);
    }

    @Test
    public void recordsCarryCellWifiAndLocation() throws Exception {
        // The access point's BSSID, not the all-zero one scanned after it.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("ap", "aa:bb:cc:dd:ee:ff", "", -50, 2412),
                ShadowScanResult.newInstance("zero", "00:00:00:00:00:00", "", -40, 2412)));
        initAndEnable();
        JSONObject row = eventRow("first");
        assertEquals("460_1_1234_5_77", row.getString("base_station_info"));
        assertEquals("39.9_116.4", row.getString("gps_info"));
        // The access point's BSSID is stored without colons.
        assertEquals("aabbccddeeff", row.getString("wifi_hot_spot_mac"));

        HandlerThread first = thread();
        ZaltaViaAgent.setLocationEnabled(false);
        SdkTestSupport.drain();
        // Disabling ends the collection thread; the join waits up to 5 s for it.
        first.join(5000);
        assertFalse(first.isAlive());
        setDevice(4321, 31.2, 121.5);
        ZaltaViaAgent.setLocationEnabled(true);
        SdkTestSupport.drain();
        // Re-enabling picks up the changed cell and fix, and later events store the new values.
        awaitValues("460_1_4321_5_77", "31.2_121.5");
        row = eventRow("second");
        assertEquals("460_1_4321_5_77", row.getString("base_station_info"));
        assertEquals("31.2_121.5", row.getString("gps_info"));
    }

    /**
     * The results of a new CellLocator's round (Robolectric keeps a one-shot listener registered,
     * so each case takes a new one).
     */
    private List<String> cellResults() {
        final List<String> results = new ArrayList<String>();
        new CellLocator(app).start(app, new ResultListener() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }
        });
        // Read as soon as start returns, so the assertions expect results delivered synchronously.
        return results;
    }

    private void setCellInfo(CellInfo info) {
        shadowOf(tm).setAllCellInfo(info == null ? Collections.<CellInfo>emptyList() : Collections.singletonList(info));
    }

    /**
     * GSM mcc_mnc_lac_cid and LTE mcc_mnc_ci_pci_tac from the cell info, CDMA
     * mcc_systemId_networkId_baseStationId from the cell location; an LTE cell with nothing known
     * is dropped.
     */
    @Test
    public void cellStringFormats() throws Exception {
        // Loads the operator code set in setUp; the CDMA string takes its mcc from that.
        CommonUtil.initNetworkInfo(app);
        setCellInfo(CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                .setMcc("460").setMnc("00").setLac(4113).setCid(27017).build()).build());
        // GSM gives mcc_mnc_lac_cid with mnc "00" written as 0.
        assertEquals(Collections.singletonList("460_0_4113_27017"), cellResults());
        setCellInfo(CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setMcc("460").setMnc("11").setCi(678901).setPci(100).setTac(4113).build()).build());
        assertEquals(Collections.singletonList("460_11_678901_100_4113"), cellResults());
        // No cell info, so the CDMA cell location below is used.
        setCellInfo(null);
        CdmaCellLocation cdma = new CdmaCellLocation();
        // Base station 3001, latitude and longitude unknown, system 13824, network 1, giving
        // 460_13824_1_3001.
        cdma.setCellLocationData(3001, Integer.MAX_VALUE, Integer.MAX_VALUE, 13824, 1);
        shadowOf(tm).setCellLocation(cdma);
        assertEquals(Collections.singletonList("460_13824_1_3001"), cellResults());
        shadowOf(tm).setCellLocation(null);
        // Integer.MAX_VALUE marks each LTE field as unavailable; with nothing known the cell
        // yields no result.
        setCellInfo(CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setCi(Integer.MAX_VALUE).setPci(Integer.MAX_VALUE).setTac(Integer.MAX_VALUE).build()).build());
        assertEquals(Collections.<String>emptyList(), cellResults());
    }

    /**
     * Collection ends 60 s after the last start; enabling it later starts a new thread with new
     * values.
     */
    @Test
    public void startsAgainAfterShutdown() throws Exception {
        initAndEnable();
        HandlerThread first = thread();
        // 40 s into the 60 s window.
        shadowOf(first.getLooper()).idleFor(Duration.ofSeconds(40));
        // A new enable restarts the 60 s window on the same thread.
        ZaltaViaAgent.setLocationEnabled(true);
        SdkTestSupport.drain();
        shadowOf(first.getLooper()).idleFor(Duration.ofSeconds(40));
        first.join(500);
        // 80 s after the first start but only 40 s after the second, so the thread is still
        // running.
        assertTrue(first.isAlive());
        // 61 s after the last start the window is over and the thread ends.
        shadowOf(first.getLooper()).idleFor(Duration.ofSeconds(21));
        first.join(5000);
        assertFalse(first.isAlive());

        setDevice(4321, 31.2, 121.5);
        ZaltaViaAgent.setLocationEnabled(true);
        SdkTestSupport.drain();
        awaitValues("460_1_4321_5_77", "31.2_121.5");
        // The next enable runs on a new thread and collects the changed device's values.
        assertNotSame(first, thread());
    }
}
