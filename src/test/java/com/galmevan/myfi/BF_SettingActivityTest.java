/*
 * Checks the settings screen under Robolectric: how its three Wi-Fi rule switches pull on each
 * other, how the save button stores them through BF_Json and closes the screen, and how the
 * always-scan switch reacts to the system's answer to its request. Each test builds its own
 * activity, and the first test builds a second one after saving to see the stored rules come back.
 */
package com.galmevan.myfi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Switch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BF_SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads all three rule switches at once; the assertion message names the switch that failed.
     */
    private static void assertSwitches(Activity screen, boolean on, boolean off, boolean all) {
        assertEquals("on", on, ((Switch) screen.findViewById(R.id.wOnSwitch)).isChecked());
        assertEquals("off", off, ((Switch) screen.findViewById(R.id.wOffSwitch)).isChecked());
        assertEquals("all", all, ((Switch) screen.findViewById(R.id.wAllSwitch)).isChecked());
    }

    @Test
    public void loadsLinksAndSavesTheRules() throws Exception {
        BF_SettingActivity screen = Robolectric.buildActivity(BF_SettingActivity.class).setup().get();
        // With no saved rules the screen opens with all three on, and the always-scan switch opens
        // checked and not clickable.
        assertSwitches(screen, true, true, true);
        Switch always = (Switch) screen.findViewById(R.id.alawsSwitch);
        assertTrue(always.isChecked());
        assertFalse(always.isClickable());

        // Turning all off clears on and off, turning it back on sets them again, and clearing off
        // alone also clears all, so all stays on only while both others are on.
        Switch all = (Switch) screen.findViewById(R.id.wAllSwitch);
        all.setChecked(false);
        assertSwitches(screen, false, false, false);
        all.setChecked(true);
        assertSwitches(screen, true, true, true);
        ((Switch) screen.findViewById(R.id.wOffSwitch)).setChecked(false);
        assertSwitches(screen, true, false, false);

        screen.findViewById(R.id.saveSetting).performClick();
        // The save confirmation is a view in the window, found only after the main looper runs its
        // queued work, and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ViewSearch.shows(screen, app.getString(R.string.setOn)));
        assertTrue(screen.isFinishing());
        JSONObject saved = BF_Json.loadUserSetting(app);
        // Exactly three keys are stored: onWifi, offWifi and AllWifi.
        assertEquals(3, saved.length());
        assertTrue(saved.getBoolean("onWifi"));
        assertFalse(saved.getBoolean("offWifi"));
        assertFalse(saved.getBoolean("AllWifi"));

        // A freshly built screen shows the saved rules, not the all-on state it opens with when
        // nothing is saved.
        assertSwitches(Robolectric.buildActivity(BF_SettingActivity.class).setup().get(), true, false, false);
    }

    @Test
    public void alwaysScanSwitchHandlesTheSystemAnswer() {
        // Turning the global always-scan setting off before the screen is built makes the switch
        // open unchecked.
        Settings.Global.putInt(app.getContentResolver(), "wifi_scan_always_enabled", 0);
        BF_SettingActivity screen = Robolectric.buildActivity(BF_SettingActivity.class).setup().get();
        Switch always = (Switch) screen.findViewById(R.id.alawsSwitch);
        assertFalse(always.isChecked());

        // Tapping the unchecked switch asks the system with the scan-always request action under
        // request code 101; the answer is then fed back through the shadow activity.
        always.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE, request.intent.getAction());
        assertEquals(101, request.requestCode);
        // A cancelled answer leaves the switch unchecked and still tappable, and shows the
        // resetPlease toast.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(always.isChecked());
        assertTrue(always.isClickable());
        assertEquals(app.getString(R.string.resetPlease), ShadowToast.getTextOfLatestToast());

        always.performClick();
        request = shadowOf(screen).getNextStartedActivityForResult();
        // An accepted answer checks and locks the switch and shows the setOn toast.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(always.isChecked());
        assertFalse(always.isClickable());
        assertEquals(app.getString(R.string.setOn), ShadowToast.getTextOfLatestToast());
    }
}
