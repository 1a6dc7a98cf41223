/*
 * Tests the saved-network screen: a tap on a row opens a confirm dialog, the positive button
 * deletes that network from BF_Json's store and from the list, and the negative button keeps it
 * and shows a toast. After a delete the remaining entries are renumbered so indices stay
 * contiguous, and the home screen's count follows the store.
 */
package com.galmevan.myfi.wifilist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevan.myfi.BF_Json;
import com.galmevan.myfi.MainActivity;
import com.galmevan.myfi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BF_SaveListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BF_SaveListActivity screen;
    private ListView list;

    @Before
    public void openWithThreeSaved() {
        // Three saved networks give six stored keys, one BSSID and one name each.
        BF_Json.savePref_WifiList(app, new ArrayList<>(Arrays.asList("aa:aa", "bb:bb", "cc:cc")),
                new ArrayList<>(Arrays.asList("Home", "Cafe", "Office")));
        screen = Robolectric.buildActivity(BF_SaveListActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.savelist);
    }

    private List<String> shownNames() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.wName_row)).getText().toString());
        }
        return names;
    }

    /** Taps the row and answers the dialog with the given button. */
    private AlertDialog tapAndAnswer(int position, int button) {
        // Runs the queued layout first so the row exists, then clicks the dialog's button and runs
        // the looper again so its effects land.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, 0);
        // The latest shown dialog is taken to be the one the tap opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Builds a new home screen so its count is read fresh from the store.
     */
    private String savedHomeCount() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TextView) home.findViewById(R.id.savelistcount)).getText().toString();
    }

    @Test
    public void deletesThroughTheDialogDownToTheLast() throws Exception {
        assertEquals(Arrays.asList("Home", "Cafe", "Office"), shownNames());

        // Deleting the middle row shows the TouchDeRegistration message in the dialog, removes
        // Cafe, and moves Office from index 2 to 1, leaving four keys.
        AlertDialog dialog = tapAndAnswer(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.TouchDeRegistration),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(Arrays.asList("Home", "Office"), shownNames());
        JSONObject stored = BF_Json.loadPref_WifiList(app);
        assertEquals(Arrays.asList("aa:aa", "Home", "cc:cc", "Office"), Arrays.asList(stored.getString("MacAddressName0"),
                stored.getString("MacName0"), stored.getString("MacAddressName1"), stored.getString("MacName1")));
        assertEquals(4, stored.length());
        assertEquals("2", savedHomeCount());

        // Two more deletes at position 0 empty both the list and the store.
        tapAndAnswer(0, DialogInterface.BUTTON_POSITIVE);
        tapAndAnswer(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ArrayList<String>(), shownNames());
        assertEquals(0, BF_Json.loadPref_WifiList(app).length());
        assertEquals("0", savedHomeCount());
    }

    @Test
    public void cancelKeepsTheNetwork() {
        // Cancelling keeps all three rows and six keys and shows the notDelete toast.
        tapAndAnswer(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.notDelete), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Home", "Cafe", "Office"), shownNames());
        assertEquals(6, BF_Json.loadPref_WifiList(app).length());
    }
}
