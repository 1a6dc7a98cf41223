/*
 * Tests WifiScanService against the shadow WifiManager: with one saved network, the service turns
 * Wi-Fi on while that BSSID is in the scan results and off when it leaves, as far as the rules
 * stored by saveUserSetting allow. It also checks that a destroyed service runs no further pass,
 * that the service stops itself when always-scan is off, and that a boot broadcast starts it only
 * when the stored running flag is true. Timing is driven by advancing the main looper's clock.
 */
package com.galmevan.myfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.galmevan.myfi.BF_Util.BF_RestartReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiScanServiceTest.CopyingWifiManager.class)
public class WifiScanServiceTest {

    /** A device's WifiManager hands out a fresh copy of its scan results on every call. */
    @Implements(WifiManager.class)
    public static class CopyingWifiManager extends ShadowWifiManager {
        /**
         * Each call returns a new list copied from the shadow's current results, so a list
         * obtained earlier does not change when the test calls setScanResults.
         */
        @Implementation
        @Override
        protected List<ScanResult> getScanResults() {
            return new ArrayList<>(super.getScanResults());
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private WifiManager wifi;

    @Before
    public void saveHome() {
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One saved network, aa:aa named Home, before every test.
        BF_Json.savePref_WifiList(app, new ArrayList<>(Collections.singletonList("aa:aa")),
                new ArrayList<>(Collections.singletonList("Home")));
    }

    /**
     * SSID is set to the BSSID too, and only one network is in range at a time.
     */
    private void inRange(String bssid) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = bssid;
        shadowOf(wifi).setScanResults(new ArrayList<>(Collections.singletonList(result)));
    }

    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void switchesWifiOnWhileASavedNetworkIsInRangeAndOffWhenItGoes() {
        // Stores false, false, true for the three rules.
        BF_Json.saveUserSetting(app, false, false, true);
        wifi.setWifiEnabled(false);
        inRange("aa:aa");
        Robolectric.buildService(WifiScanService.class).create().startCommand(0, 1);

        // No change at four seconds but a change by five shows the first pass runs between four
        // and five seconds after start.
        idleSeconds(4);
        assertFalse(wifi.isWifiEnabled());
        idleSeconds(1);
        assertTrue(wifi.isWifiEnabled());

        // Once the saved BSSID leaves the results, Wi-Fi goes off within the next second.
        inRange("bb:bb");
        idleSeconds(1);
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void settingsForbidTheSwitch() {
        // With the rules false, true, false, Wi-Fi stays off even with the saved network in range,
        // and create alone, without startCommand, is enough for passes to run.
        BF_Json.saveUserSetting(app, false, true, false);
        wifi.setWifiEnabled(false);
        inRange("aa:aa");
        Robolectric.buildService(WifiScanService.class).create();
        idleSeconds(5);
        assertFalse(wifi.isWifiEnabled());

        // With true, false, false, Wi-Fi is left on when the saved network is gone and is turned
        // on when it returns.
        BF_Json.saveUserSetting(app, true, false, false);
        wifi.setWifiEnabled(true);
        inRange("bb:bb");
        idleSeconds(1);
        assertTrue(wifi.isWifiEnabled());

        wifi.setWifiEnabled(false);
        inRange("aa:aa");
        idleSeconds(1);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void stopsItselfWithoutAlwaysScanAndRunsNoPassAfterDestroy() {
        wifi.setWifiEnabled(false);
        inRange("aa:aa");
        // After destroy no pass runs, so Wi-Fi stays off though the saved network is in range.
        Robolectric.buildService(WifiScanService.class).create().destroy();
        idleSeconds(5);
        assertFalse(wifi.isWifiEnabled());

        // With always-scan off the service stops itself within five seconds.
        Settings.Global.putInt(app.getContentResolver(), "wifi_scan_always_enabled", 0);
        WifiScanService service = Robolectric.buildService(WifiScanService.class).create().get();
        idleSeconds(5);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItWasRunning() {
        // With the flag false, a boot broadcast starts nothing.
        BF_Json.saveUserInfo(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        BF_Json.saveUserInfo(app, true);
        // A package-replaced intent handed straight to the receiver starts nothing even with the
        // flag true; only the boot broadcast starts the service.
        new BF_RestartReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
