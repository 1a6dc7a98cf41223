/*
 * Shows the Wi-Fi access points from the system's latest scan, marks those whose BSSID is already
 * stored, and stores a new one when its row is tapped. onCreate either asks for the Wi-Fi and
 * location permissions (API 23 and up) or builds the list at once; the all-granted path, the
 * permission callback and the refresh card all end in setBF_ListActivity_initView. That method
 * reloads the stored pairs from BF_Json into two parallel lists, rebuilds BF_list from the scan
 * results and attaches a new adapter. The click listener appends to the same parallel lists and
 * saves both whole, so they must stay index-aligned between a rebuild and a tap.
 */
package com.galmevan.myfi.wifilist;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmevan.myfi.BF_Json;
import com.galmevan.myfi.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scanning 리스트 화면
 */
public class BF_ListActivity extends AppCompatActivity {

    private final String TAG = BF_ListActivity.class.getName();


    private BF_WifiAdapter bf_wifiAdapter;
    private ArrayList<BF_Listitem> BF_list;
    /**
     * Holds the stored BSSIDs; pref_MacName below holds the SSID at the same index, and both are
     * refilled on each list rebuild and grown by the click listener.
     */
    private ArrayList<String> pref_MacAddressName;
    private ArrayList<String> pref_MacName;
    private CardView reSetbtn;
    private ListView BF_ListView;
    /**
     * Count of stored BSSID/SSID pairs, taken from the stored JSON's key count when the list is
     * rebuilt.
     */
    private int pref_MacAddressNum = 0;

    /**
     * Request code that onRequestPermissionsResult matches; every permission request here uses it.
     */
    final int MY_PERMISSIONS_REQUEST_WIFI = 101;
    /**
     * Checked one at a time in setPermissionCheck, and each denied entry gets its own request.
     */
    String[] sPermissionPack = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    /**
     * Handle of the shake animation started at the end of every list rebuild.
     */
    private YoYo.YoYoString rope;

    private int pref_dataCount = 0;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bf_list);

        // From API 23 the scan results need granted location permission, so the list is only built
        // once the check passes or the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 안드로이드 6.0버전인 경우 -> 위치 권한이 필요하다.
            setPermissionCheck();
        } else {
            setBF_ListActivity_initView();
        }




        reSetbtn = (CardView) findViewById(R.id.reSetbtn);
        // A tap rebuilds the list from whatever scan results the system holds now, together with
        // the stored pairs; it does not start a new scan.
        reSetbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setBF_ListActivity_initView();
            }
        });


    }

    /**
     * Builds the list here only when no permission was denied; otherwise building waits for the
     * grant callback.
     */
    private void setPermissionCheck() {

        boolean pState = true;

        // 위치 권한 승인 -> 불승인으로 되어 있는 경우 강제로 위치 권한 설정을 띄운다
        for (int cPermission = 0; cPermission < sPermissionPack.length; cPermission++) {

            int permissionCheck = ContextCompat.checkSelfPermission(this, sPermissionPack[cPermission]);
            Log.d(TAG, "[ permission 정보 : " + permissionCheck + " ]");
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {

                // Each denied permission is requested on its own, so one pass can issue several
                // requests under the same request code.
                ActivityCompat.requestPermissions(this, new String[]{sPermissionPack[cPermission]}, MY_PERMISSIONS_REQUEST_WIFI);
                pState = false;
            }
        }

        // pState is false when at least one request is pending.
        if (pState != false) {
            setBF_ListActivity_initView();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            // Each request carries a single permission, so grantResults[0] is that permission's
            // answer; a grant rebuilds the list, while a denial or a cancelled request (empty
            // array) leaves the screen unchanged.
            case MY_PERMISSIONS_REQUEST_WIFI: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "@@@ 1");
                    setBF_ListActivity_initView();

                } else {

                    Log.d(TAG, "@@@ 2");

                }
                return;
            }
        }
    }

    /**
     * Reloads the stored pairs, turns each scan result into one row flagged by whether its BSSID
     * is stored, and attaches a fresh adapter and click listener to the list view.
     */
    private void setBF_ListActivity_initView() {
        // 저장된 와이파이 데이터 가져오기 & 리스트에 세팅하기.
        JSONObject jsonObject = BF_Json.loadPref_WifiList(getApplication());
        pref_MacAddressName = new ArrayList<>();
        pref_MacName = new ArrayList<>();
        if (jsonObject != null) {
            // The stored object has two keys per entry, MacAddressName<n> and MacName<n>, so the
            // key count halved is the entry count: 6 keys give 3 entries read as indices 0 to 2.
            pref_MacAddressNum = jsonObject.length();
            pref_MacAddressNum = pref_MacAddressNum / 2;
        } else {
            pref_MacAddressNum = 0;
        }


        if (pref_MacAddressNum != 0) {


            for (int count = 0; count < pref_MacAddressNum; count++) {
                // A missing key prints its stack trace and the loop goes on to the next index.
                try {
                    pref_MacAddressName.add(jsonObject.getString("MacAddressName" + count));
                    pref_MacName.add(jsonObject.getString("MacName" + count));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            Log.d(TAG, "11저장된 데이터가 없다.");
        }


        // getScanResults returns the results of the last scan the system ran; nothing here starts
        // a scan.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = wifiManager.getScanResults();

        // The same list object is reused on refresh and cleared so rows from an earlier build do
        // not remain.
        if (BF_list == null) {
            BF_list = new ArrayList<BF_Listitem>();
        } else {
            BF_list.clear();
        }



        Log.d(TAG, " wifiManager.getScanResults(): " + wifiManager.getScanResults());
        Log.d(TAG, "wifiList: " + wifiList);
        Log.d(TAG, "wifiManager: " + wifiManager);

        if (wifiList != null ) {
            for (int i = 0; i < wifiList.size(); i++) {
                ScanResult scanResult = wifiList.get(i);
                // A scan result is flagged true as soon as its BSSID equals one stored BSSID,
                // compared as exact strings; with no stored pairs every row is false.
                if (pref_MacAddressNum != 0) {

                    boolean sameWifi = false;

                    for(int count = 0; count < pref_MacAddressNum; count++) {
                        // 저장된 리스트중에 같은 와이파이 있는지 비교하기.
                        if(scanResult.BSSID.equals(pref_MacAddressName.get(count))) {

                            Log.d(TAG, "[비교]같다. : " + scanResult.BSSID + " : " + pref_MacAddressName.get(count));
                            BF_list.add(new BF_Listitem(scanResult, true));
                            sameWifi = true;
                            break;

                        }
                    }

                    if(!sameWifi) {
                        BF_list.add(new BF_Listitem(scanResult, false));
                    }

                } else {
                    Log.d(TAG, "$$$$$$$$$$$$$$$$");
                    BF_list.add(new BF_Listitem(scanResult, false));
                }

                Log.d(TAG, "[와이파이" + i + "정보] : " + scanResult.toString());
                Log.d(TAG, "[와이파이 세기 : " + scanResult.level + "]");
            }
        }



        if(BF_ListView == null) {
            BF_ListView = (ListView) findViewById(R.id.wifilistview);
        }

        // A new adapter over the refilled BF_list is made on each rebuild.
        bf_wifiAdapter = new BF_WifiAdapter(this, BF_list);
        BF_ListView.setAdapter(bf_wifiAdapter);
        BF_ListView.setDividerHeight(0);
        BF_ListView.setOnItemClickListener(additemOnclick);

        // Shakes the list for 1200 ms each time it is rebuilt; the listener callbacks do nothing.
        rope = YoYo.with(Techniques.Shake)
                .duration(1200)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(BF_ListView);


    }


    /**
     * Rows already flagged only show a message. Otherwise the row's BSSID and SSID are appended to
     * the parallel lists loaded at the last rebuild, both lists are saved whole, and the row is
     * replaced by a flagged copy so a second tap is refused.
     */
    AdapterView.OnItemClickListener additemOnclick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // 같은 데이터가 이미 저장되어 있으면 추가하지 않는다.
            if(!BF_list.get(position).getSameData()) {

                String SaveMacAddress = BF_list.get(position).getScanResult().BSSID;
                String SaveMacName = BF_list.get(position).scanResult.SSID;
                Log.d(TAG, "등록할 맥주소 : " + SaveMacAddress);
                pref_MacAddressName.add(SaveMacAddress);
                pref_MacName.add(SaveMacName);

                //wifiList에 맥주소 추가하기
                BF_Json.savePref_WifiList(getApplication(), pref_MacAddressName, pref_MacName);

                Snackbar.make(view, BF_list.get(position).scanResult.SSID + " 등록 되었습니다.", Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();

                // Swapping in a flagged item and calling notifyDataSetChanged makes the adapter
                // show the stored label for this row.
                BF_list.set(position, new BF_Listitem(BF_list.get(position).scanResult, true));
                bf_wifiAdapter.notifyDataSetChanged();


            } else {
                Snackbar.make(view, BF_list.get(position).scanResult.SSID + "는 이미 등록 되어있습니다.", Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();
            }

        }
    };


    private void setinit() {
    }
    @Override
    protected void onRestart() {

        Log.d(TAG, "$$$ onRestart()...");
        super.onRestart();

    }

    @Override
    protected void onResume() {

        Log.d(TAG, "$$$ onResume()...");
        setinit();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "$$$ onPause()...");


        super.onPause();
    }

    /**
     * Closes the activity before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();


    }
}
