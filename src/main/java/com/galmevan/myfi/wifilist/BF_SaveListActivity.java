/*
 * Lists the stored Wi-Fi entries and deletes one after the user confirms it in a dialog. onCreate
 * loads the stored pairs from BF_Json into two parallel lists, setSaveListinit turns each pair
 * into a row, and the click listener's delete button removes the same index from both lists and
 * the row list, then saves the remaining pairs. Every row is created with sameData false, so the
 * adapter keeps the stored label hidden here.
 */
package com.galmevan.myfi.wifilist;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galmevan.myfi.BF_Json;
import com.galmevan.myfi.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BF_SaveListActivity extends AppCompatActivity {

    private final String TAG = BF_SaveListActivity.class.getName();

    private ArrayList<String> pref_MacAddressName;
    private ArrayList<String> pref_MacName;
    BF_WifiAdapter_Save bf_wifiAdapter;
    private ArrayList<BF_Listitem> sBF_list;
    private ListView savelist;
    private SharedPreferences pref;

    /**
     * Entry count derived in onCreate from the stored key count; setSaveListinit reads it to size
     * the row list.
     */
    private int pref_MacAddressNum = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bf_save_list_activity);



        // 저장된 와이파이 데이터 가져오기 & 리스트에 세팅하기.
        JSONObject jsonObject = BF_Json.loadPref_WifiList(getApplication());
        pref_MacAddressName = new ArrayList<>();
        pref_MacName = new ArrayList<>();
        if (jsonObject != null) {
            // Two keys are stored per entry, so 4 keys mean 2 entries, read as indices 0 and 1.
            pref_MacAddressNum = jsonObject.length();
            pref_MacAddressNum = pref_MacAddressNum / 2;

        } else {
            pref_MacAddressNum = 0;

        }

        if (pref_MacAddressNum != 0) {


            for (int count = 0; count < pref_MacAddressNum; count++) {
                // A missing key prints its stack trace and the loop continues with the next index.
                try {
                    pref_MacAddressName.add(jsonObject.getString("MacAddressName" + count));
                    pref_MacName.add(jsonObject.getString("MacName" + count));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        setSaveListinit();


    }

    /**
     * Must run after the stored pairs are loaded, since it reads them by index up to
     * pref_MacAddressNum.
     */
    private void setSaveListinit() {
        savelist = (ListView) findViewById(R.id.savelist);
        sBF_list = new ArrayList<BF_Listitem>();

        if (pref_MacAddressNum != 0) {
            for (int count = 0; count < pref_MacAddressNum; count++) {
                Log.d(TAG, "등록된 맥주소 : " + pref_MacAddressName.get(count));
                Log.d(TAG, "등록된 맥주소 : " + pref_MacName.get(count));
                // Rows get false so BF_WifiAdapter_Save keeps the stored label hidden on this
                // screen.
                sBF_list.add(new BF_Listitem(pref_MacAddressName.get(count), pref_MacName.get(count), false));
            }
        } else {
            Log.d(TAG, "등록된 맥주소가 없다.");
        }

        if (savelist == null) {
            savelist = (ListView) findViewById(R.id.savelist);
        }
        bf_wifiAdapter = new BF_WifiAdapter_Save(this, sBF_list);
        savelist.setAdapter(bf_wifiAdapter);
        savelist.setDividerHeight(0);
        savelist.setOnItemClickListener(additemOnclick);
    }

    /**
     * The tapped position is captured as final and used later, when the dialog's delete button is
     * pressed.
     */
    AdapterView.OnItemClickListener additemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // The dialog callback uses this position. It indexes three parallel lists that must
            // stay aligned, and all three shrink together on delete.
            final String MacName = sBF_list.get(position).getMacName();


            // Scales the app icon to 80 by 80 pixels for the dialog title.
            Drawable appIcon = getPackageManager().getApplicationIcon(getApplicationInfo());
            appIcon.setBounds(0, 0, 80, 80);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(BF_SaveListActivity.this, android.R.style.Theme_DeviceDefault_Light));

            alertDialogBuilder.setTitle( MacName ).setIcon(appIcon);


            // AlertDialog 셋팅
            alertDialogBuilder.setMessage(getString(R.string.TouchDeRegistration))
                    .setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 삭제한다.



                            pref_MacAddressName.remove(position);
                            // Removing at one index shifts later entries down by one in each list,
                            // keeping the pairs aligned before they are saved.
                            pref_MacName.remove(position);

                            // 변경된 목록 저장하기
                            BF_Json.savePref_WifiList(getApplication(), pref_MacAddressName, pref_MacName);

                            sBF_list.remove(position);
                            // Redraws the list after the row removal so the deleted entry
                            // disappears.
                            bf_wifiAdapter.notifyDataSetChanged();

                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Toast.makeText(getApplicationContext(), getString(R.string.notDelete), Toast.LENGTH_SHORT).show();
                        }

                    });

            // 다이얼로그 생성
            AlertDialog alertDialog = alertDialogBuilder.create();
            // Touching outside dismisses the dialog without deleting and without the cancel toast.
            alertDialog.setCanceledOnTouchOutside(true);

            // 다이얼로그 보여주기
            alertDialog.show();
        }
    };

    @Override
    public void onBackPressed() {

        finish();
        // Passing 0 for both animations turns off the transition when leaving this screen.
        overridePendingTransition(0, 0);
        super.onBackPressed();


    }
}
