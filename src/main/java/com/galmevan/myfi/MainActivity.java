/*
 * Main screen that starts and stops WifiScanService and shows its state and the number of saved
 * Wi-Fi entries. onResume calls setinit every time, so both are read again whenever the screen
 * comes back. Clicks arrive at setMainBtn. Starting or stopping the service hides the menu, shows
 * a progress wheel and posts a runnable that polls once a second until the service state has
 * flipped, then brings the menu back. Starting also needs always-available Wi-Fi scanning, which
 * may send the user to a system screen whose answer arrives in onActivityResult.
 */
package com.galmevan.myfi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevan.myfi.BF_Util.ProgressWheel;
import com.galmevan.myfi.BF_Util.bf_util;
import com.galmevan.myfi.wifilist.BF_ListActivity;
import com.galmevan.myfi.wifilist.BF_SaveListActivity;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity  {

    private final String TAG = MainActivity.class.getName();

    private Bitmap   bg;
    private TextView realStateSystem, maintext2, savelistcount;
    private ImageView Bombimage;
    private ProgressWheel progress_wheel;
    private LinearLayout menuLayout;
    private SharedPreferences pref;
    private Typeface typeface;

    private YoYo.YoYoString rope;
    /**
     * Created on the main thread, so the polling runnables posted to it run on the UI thread and
     * can touch views.
     */
    private Handler mHandler = new Handler();

    private ArrayList<String> pref_MacAddressName;
    /**
     * Count of saved Wi-Fi entries, recomputed in setinit.
     */
    private int pref_MacAddressNum;

    /**
     * Request code sent with every permission request and matched in onRequestPermissionsResult.
     */
    int MY_PERMISSIONS_REQUEST_WIFI = 303;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "$$$ onCreate()...");
        super.onCreate(savedInstanceState);

        // Runtime permission checks exist only from Marshmallow on; earlier versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow+
            isWifiPermission();
        }

        setContentView(R.layout.activity_main);

        // The blurred background is built once per activity instance and kept in bg.
        if (bg == null) {
            bg = bf_util.blur(this, R.drawable.bg_1);
        }

        ImageView imgBg = (ImageView) findViewById(R.id.imgBg);
        imgBg.setImageBitmap(bg);
    }

    private void isWifiPermission(){

        String[] sPermissionPack = { Manifest.permission.ACCESS_WIFI_STATE,
                                     Manifest.permission.CHANGE_WIFI_STATE,
                                     Manifest.permission.ACCESS_COARSE_LOCATION,};
        // Each denied permission is requested in its own call, all under the same request code.
        for(int stackPermission = 0; stackPermission < sPermissionPack.length; stackPermission++){
            if (ContextCompat.checkSelfPermission(this, sPermissionPack[stackPermission]) == PackageManager.PERMISSION_DENIED) {

                ActivityCompat.requestPermissions(this, new String[]{sPermissionPack[stackPermission]}, MY_PERMISSIONS_REQUEST_WIFI);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_WIFI) {
            // Only the first result is checked, and either outcome is just logged.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG,"@@@ 1");

            } else {
                Log.d(TAG,"@@@ 2");
            }
        }
    }

    /**
     * Reads again everything the screen shows. It runs from onResume, so it covers the first
     * display and every return from the list or settings screens.
     */
    private void setinit(){

        realStateSystem = (TextView) findViewById(R.id.realStateSystem);
        Bombimage       = (ImageView) findViewById(R.id.Bombimage);
        maintext2       = (TextView) findViewById(R.id.maintext2);
        savelistcount   = (TextView) findViewById(R.id.savelistcount);

        rope = YoYo.with(Techniques.FadeIn)
                .duration(1000)
                .playOn(savelistcount);

        typeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Light.ttf");
        maintext2.setTypeface(typeface);

        // isServiceRunning matches only the fully qualified class name, so this string must name
        // the service class exactly.
        if(BF_Json.isServiceRunning("com.galmevan.myfi.WifiScanService", getApplication())) {
            this.realStateSystem.setText(getString(R.string.inuse));
            this.Bombimage.setImageResource(R.drawable.ic_stop_btn);

        } else {
            this.realStateSystem.setText(getString(R.string.notinuse));
            this.Bombimage.setImageResource(R.drawable.ic_play_btn);
        }

        JSONObject jsonObject = BF_Json.loadPref_WifiList(getApplication());

        // The saved object holds an address key and a name key for each entry, so halving its size
        // gives the count. Three saved networks give six keys and a count of 3, and no saved list
        // gives 0.
        if(jsonObject != null) {
            this.pref_MacAddressNum = jsonObject.length();
            this.pref_MacAddressNum = this.pref_MacAddressNum/2;
        } else {
            this.pref_MacAddressNum = 0;
        }

        this.savelistcount.setText(this.pref_MacAddressNum+"");

        bf_util.setAnimPack(Techniques.Shake, 1200, this.realStateSystem);
        // animation
        this.rope = YoYo.with(Techniques.Shake)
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
                .playOn(this.savelistcount);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "$$$ onRestart()...");

        super.onRestart();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "$$$ onResume()...");

        this.setinit();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "$$$ onPause()...");
        super.onPause();

    }

    /**
     * Click handler shared by several views. BombStart toggles the service, BombStop opens the
     * settings screen, and the other two open the Wi-Fi list screens.
     */
    public void setMainBtn(View v) {

        switch (v.getId()) {

            case R.id.BombStart:

                // A running service is stopped and the UI switches to the idle state. rrProgress
                // then polls until the service is gone, and saveUserInfo records false.
                if(BF_Json.isServiceRunning("com.galmevan.myfi.WifiScanService", this.getApplication())) {
                    Intent sBombStop = new Intent(this, WifiScanService.class);
                    this.stopService(sBombStop);

                    this.Bombimage.setImageResource(R.drawable.ic_play_btn);
                    this.realStateSystem.setText(this.getString(R.string.notinuse));

                    // Views are looked up on first use and then kept in fields.
                    if(this.menuLayout == null) {
                        this.menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
                    }

                    this.menuLayout.setVisibility(View.INVISIBLE);

                    if(this.progress_wheel == null) {
                        this.progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
                    }

                    this.progress_wheel.setVisibility(View.VISIBLE);
                    this.mHandler.postDelayed(rrProgress, 1000L);

                    BF_Json.saveUserInfo(this, false);

                } else if(this.isCheckWifiSearch()) {

                    Intent sBombStart = new Intent(this, WifiScanService.class);
                    this.startService(sBombStart);

                    this.Bombimage.setImageResource(R.drawable.ic_stop_btn);
                    this.realStateSystem.setText(this.getString(R.string.inuse));

                    if(this.menuLayout == null) {
                        this.menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
                    }

                    this.menuLayout.setVisibility(View.INVISIBLE);

                    if(this.progress_wheel == null) {
                        this.progress_wheel = (ProgressWheel) findViewById(R.id.progress_wheel);
                    }

                    this.progress_wheel.setVisibility(View.VISIBLE);
                    // rProgress polls once a second until the service is reported as running.
                    this.mHandler.postDelayed(rProgress, 1000L);

                    BF_Json.saveUserInfo(this, true);

                } else{
                    // Reached below API 18, or when scanning is not yet always available; in the
                    // second case isCheckWifiSearch has already opened the system request screen.
                    Snackbar.make(v, this.getString(R.string.pleaseOk), Snackbar.LENGTH_SHORT).setAction("", null).show();
                }

                break;

            case R.id.BombStop:
                Intent sintent = new Intent(this, BF_SettingActivity.class);
                this.startActivity(sintent);
                this.overridePendingTransition(0,0);
                break;

            case R.id.search_wifilist:
                Intent intent = new Intent(this, BF_ListActivity.class);
                this.startActivity(intent);
                this.overridePendingTransition(0,0);
                break;

            case R.id.save_wifilist:
                Intent intent1 = new Intent(this, BF_SaveListActivity.class);
                this.startActivity(intent1);
                this.overridePendingTransition(0,0);
                break;
        }
    }

    /**
     * Returns true only on API 18 or later with always-available scanning on, and it starts a scan
     * in that case. Otherwise, on those levels, it opens the system screen asking the user to
     * allow scanning, under request code 101.
     */
    private boolean isCheckWifiSearch() {
        // 1. WifiMN
        boolean isAlwaysCheck = false;
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // 2. 언제든 스캔을 시작할 수 있음을 리턴한다
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (wifiManager.isScanAlwaysAvailable()) {
                wifiManager.startScan();
                isAlwaysCheck = true;

            } else {
                Intent scanAlwaysIntent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
                startActivityForResult(scanAlwaysIntent, 101);
            }
        }

        return isAlwaysCheck;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A scan is started whatever the user answered. The service is not started here, so the
        // user has to press the start button again.
        if (requestCode == 101) {
            Log.d("SECOND_ACTIVITY_LOG", "THIS CLOSE !!");
            WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
        }
    }

    /**
     * Logs the current connection details and returns the DHCP gateway address as dotted text.
     */
    private String onWifiManager() {

        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();                  // Wi-Fi 정보를 불러온다.

        DhcpInfo dhcpInfo = wm.getDhcpInfo();
        int serverIp = dhcpInfo.gateway;                    // 핫스팟 접속시 접속한 단말의 서버 (핫스팟)의 ip주소.
        // The gateway int holds the first octet in its lowest byte, so the bytes are masked out
        // from low to high: 0x0101A8C0 gives 192.168.1.1.
        String ipAddress = String.format("%d.%d.%d.%d",
                (serverIp & 0xff), (serverIp >> 8 & 0xff), (serverIp >> 16 & 0xff), (serverIp >> 24 & 0xff));
        Log.d("WIFI", "테더링 IP주소 : " + ipAddress);

        Log.d("WIFI", "BSSID : " + wi.getBSSID());
        Log.d("WIFI", "Hidden SSID : " + wi.getHiddenSSID());
        Log.d("WIFI", "IP : " + wi.getIpAddress());
        Log.d("WIFI", "LinkSpeed : " + wi.getLinkSpeed());
        Log.d("WIFI", "MAC Addr. : " + wi.getMacAddress());
        Log.d("WIFI", "Net ID : " + wi.getNetworkId());
        Log.d("WIFI", "@@ RSSI : " + wi.getRssi());
        Log.d("WIFI", "SSID : " + wi.getSSID());
        Log.d("WIFI", "Supplicant State : " + wi.getSupplicantState());
        Log.d("WIFI", "Detailed State : " + WifiInfo.getDetailedStateOf(wi.getSupplicantState()));
        Log.d("WIFI", "String : " + wi.toString());
        Log.d("WIFI", "Ping Result : " + wm.pingSupplicant());

        return ipAddress;

    }

    /**
     * Posted after a start and rerun once a second until the service shows as running. It then
     * hides the progress wheel and shows the menu, and removeCallbacks drops any other pending
     * copy.
     */
    public Runnable rProgress = new Runnable() {

        @Override
        public void run() {

            if(BF_Json.isServiceRunning("com.galmevan.myfi.WifiScanService", MainActivity.this.getApplication())) {
                mHandler.removeCallbacks(MainActivity.this.rProgress);

                progress_wheel.setVisibility(View.GONE);

                menuLayout.setVisibility(View.VISIBLE);

            } else {
                mHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * The stop-side counterpart of rProgress: it reposts itself while the service still runs and
     * restores the menu once the service is gone.
     */
    public Runnable rrProgress = new Runnable() {

        @Override
        public void run() {

            if(BF_Json.isServiceRunning("com.galmevan.myfi.WifiScanService", MainActivity.this.getApplication())) {
                mHandler.postDelayed(this, 1000L);

            } else {
                mHandler.removeCallbacks(MainActivity.this.rrProgress);

                progress_wheel.setVisibility(View.GONE);

                menuLayout.setVisibility(View.VISIBLE);
            }
        }
    };
}
