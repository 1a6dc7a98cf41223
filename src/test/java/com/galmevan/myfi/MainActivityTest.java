/*
 * Drives the home screen under Robolectric: starting and stopping WifiScanService from the start
 * button, the state text and button image, the saved-network count, the wheel that covers the menu
 * while the service state changes, the always-scan request, and the menu buttons that open the
 * other screens. The service's running state is faked through the shadow ActivityManager's list of
 * running services, so the screen sees whatever serviceRunning last set. Wi-Fi and location
 * permissions are granted before each test.
 */
package com.galmevan.myfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevan.myfi.wifilist.BF_ListActivity;
import com.galmevan.myfi.wifilist.BF_SaveListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Tells the test's device whether WifiScanService is running. */
    private void serviceRunning(boolean running) {
        // The entry carries only the service's component name; an empty list reports the service
        // stopped.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, WifiScanService.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : new ArrayList<ActivityManager.RunningServiceInfo>());
    }

    private void assertState(MainActivity home, int text, int image) {
        assertEquals(app.getString(text), text(home, R.id.realStateSystem));
        // Compares the resource id the button image was created from, not the drawable object.
        assertEquals(image, shadowOf(((ImageView) home.findViewById(R.id.Bombimage)).getDrawable()).getCreatedFromResId());
    }

    /** The wheel shows in place of the menu until the device reports the service in the given state. */
    private void assertWheelUntil(MainActivity home, boolean running) {
        View menu = home.findViewById(R.id.menuLayout);
        View wheel = home.findViewById(R.id.progress_wheel);
        // After two seconds the wheel still covers the menu because the faked service list has not
        // changed yet; once it changes, one more second is enough for the menu to return and the
        // wheel to be removed.
        idleSeconds(2);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, wheel.getVisibility());
        serviceRunning(running);
        idleSeconds(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, wheel.getVisibility());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void idleSeconds(int seconds) {
        // Advances the main looper's clock, running posted work that falls due within the given
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launcherOpensHomeWithStateAndSavedCountRefreshedOnResume() {
        // Two saved networks before launch, so the count starts at 2.
        BF_Json.savePref_WifiList(app, new ArrayList<>(Arrays.asList("aa:aa", "bb:bb")), new ArrayList<>(Arrays.asList("Home", "Cafe")));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity home = controller.get();
        assertNotNull(((ImageView) home.findViewById(R.id.imgBg)).getDrawable());
        assertState(home, R.string.notinuse, R.drawable.ic_play_btn);
        assertEquals("2", text(home, R.id.savelistcount));

        // Changing the faked service list and emptying the saved list, then pausing and resuming,
        // shows that state and count are read again on resume and not only at creation.
        serviceRunning(true);
        BF_Json.savePref_WifiList(app, new ArrayList<String>(), new ArrayList<String>());
        controller.pause().resume();
        assertState(home, R.string.inuse, R.drawable.ic_stop_btn);
        assertEquals("0", text(home, R.id.savelistcount));
    }

    @Test
    public void startButtonStartsAndStopsTheServiceWithTheWheelUntilTheStateFlips() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With the service reported stopped, the tap starts WifiScanService, switches to the
        // in-use state at once and leaves the stored running flag true.
        home.findViewById(R.id.BombStart).performClick();
        assertEquals(WifiScanService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertState(home, R.string.inuse, R.drawable.ic_stop_btn);
        assertTrue(BF_Json.loadUserInfo(app));
        assertWheelUntil(home, true);

        // The second tap stops the service, switches back to the not-in-use state and clears the
        // stored flag.
        home.findViewById(R.id.BombStart).performClick();
        assertEquals(WifiScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertState(home, R.string.notinuse, R.drawable.ic_play_btn);
        assertFalse(BF_Json.loadUserInfo(app));
        assertWheelUntil(home, false);
    }

    @Test
    public void startButtonAsksForAlwaysScanWhenUnavailable() {
        // With always-scan off, the tap asks the system with request code 101 and shows the
        // pleaseOk message instead; no service starts and the flag stays false.
        Settings.Global.putInt(app.getContentResolver(), "wifi_scan_always_enabled", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        home.findViewById(R.id.BombStart).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE, request.intent.getAction());
        assertEquals(101, request.requestCode);
        assertTrue(ViewSearch.shows(home, app.getString(R.string.pleaseOk)));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(BF_Json.loadUserInfo(app));
    }

    @Test
    public void menuOpensTheOtherScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buttons and expected activities are paired by index.
        int[] buttons = {R.id.BombStop, R.id.search_wifilist, R.id.save_wifilist};
        Class<?>[] screens = {BF_SettingActivity.class, BF_ListActivity.class, BF_SaveListActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
