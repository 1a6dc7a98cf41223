/*
 * Tests the scan-list screen: it lists the shadow WifiManager's results as percent and SSID rows,
 * badges those whose BSSID is already saved, appends a tapped new network's BSSID and SSID through
 * BF_Json, refuses a tapped saved one, reloads on the reset button, and requests fine location
 * before listing when that permission is missing. Permissions are granted per test through the
 * shadow application.
 */
package com.galmevan.myfi.wifilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevan.myfi.BF_Json;
import com.galmevan.myfi.R;
import com.galmevan.myfi.ViewSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BF_ListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fine location is kept apart so one test can leave it out and watch the screen request it.
     */
    private static final String[] WIFI_AND_LOCATION = {Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};

    private void grantAll() {
        shadowOf(app).grantPermissions(WIFI_AND_LOCATION);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device's scan results, as BSSID and SSID pairs. */
    private void inRange(String... bssidAndSsid) {
        // Arguments must come in pairs, BSSID then SSID.
        ArrayList<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < bssidAndSsid.length; i += 2) {
            ScanResult result = new ScanResult();
            result.BSSID = bssidAndSsid[i];
            result.SSID = bssidAndSsid[i + 1];
            // Every result gets level -50, which the rows show as 100%.
            result.level = -50;
            results.add(result);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    private void saved(String bssid, String ssid) {
        BF_Json.savePref_WifiList(app, new ArrayList<>(Collections.singletonList(bssid)), new ArrayList<>(Collections.singletonList(ssid)));
    }

    private static ListView listOf(BF_ListActivity screen) {
        return (ListView) screen.findViewById(R.id.wifilistview);
    }

    /** The row as the screen shows it, after the list has laid out. */
    private static View row(ListView list, int position) {
        // Rows exist only after the queued layout runs; getChildAt indexes the visible children,
        // which here are all the rows.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    private static String nameOf(View row) {
        return ((TextView) row.findViewById(R.id.wName_row)).getText().toString();
    }

    private static boolean badgeOf(View row) {
        return row.findViewById(R.id.wSameData).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsScanResultsAndRegistersATappedNetwork() throws Exception {
        grantAll();
        saved("aa:aa", "Home");
        inRange("aa:aa", "Home", "bb:bb", "Cafe");
        BF_ListActivity screen = Robolectric.buildActivity(BF_ListActivity.class).setup().get();
        ListView list = listOf(screen);

        // Both results are listed in scan order, and only the saved one carries the badge.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("100% Home", nameOf(row(list, 0)));
        assertTrue(badgeOf(row(list, 0)));
        assertEquals("100% Cafe", nameOf(row(list, 1)));
        assertFalse(badgeOf(row(list, 1)));

        // Tapping Cafe shows a message naming it, badges its row, and appends it at index 1 after
        // the saved Home, giving four keys.
        list.performItemClick(row(list, 1), 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ViewSearch.shows(screen, "Cafe 등록 되었습니다."));
        assertTrue(badgeOf(row(list, 1)));
        JSONObject stored = BF_Json.loadPref_WifiList(app);
        assertEquals(4, stored.length());
        // Saved pairs are stored under MacAddressName and MacName keys with a zero-based index
        // appended.
        assertEquals(Arrays.asList("aa:aa", "Home", "bb:bb", "Cafe"), Arrays.asList(stored.getString("MacAddressName0"),
                stored.getString("MacName0"), stored.getString("MacAddressName1"), stored.getString("MacName1")));

        // The reset button reads the scan results again, replacing the old rows rather than adding
        // to them.
        inRange("cc:cc", "Office");
        screen.findViewById(R.id.reSetbtn).performClick();
        list = listOf(screen);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("100% Office", nameOf(row(list, 0)));
    }

    @Test
    public void asksForAMissingPermissionAndListsOnceGranted() {
        shadowOf(app).grantPermissions(WIFI_AND_LOCATION);
        inRange("aa:aa", "Home");
        BF_ListActivity screen = Robolectric.buildActivity(BF_ListActivity.class).setup().get();

        // Without fine location the screen requests it and sets no adapter on the list.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(listOf(screen).getAdapter());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calling the callback directly with code 101 and a grant makes the screen list the
        // results.
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("100% Home", nameOf(row(listOf(screen), 0)));
    }

    @Test
    public void tappingARegisteredNetworkSavesNothing() {
        grantAll();
        saved("aa:aa", "Home");
        inRange("aa:aa", "Home");
        BF_ListActivity screen = Robolectric.buildActivity(BF_ListActivity.class).setup().get();
        ListView list = listOf(screen);

        // Tapping an already saved network shows a message naming it and leaves the two stored
        // keys unchanged.
        list.performItemClick(row(list, 0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ViewSearch.shows(screen, "Home는 이미 등록 되어있습니다."));
        assertEquals(2, BF_Json.loadPref_WifiList(app).length());
    }
}
