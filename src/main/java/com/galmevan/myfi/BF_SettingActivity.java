/*
 * Settings screen with four switches. One mirrors whether the system's always-available Wi-Fi
 * scanning is on, and three Wi-Fi options (on, off, all) are persisted through BF_Json. onCreate
 * attaches the listeners before loading saved values, so loading fires them as if the user had
 * toggled each switch, with their snackbars and the on/off/all cascade. The scanning switch may
 * open a system request screen, whose answer comes back in onActivityResult under request code
 * 101. The three options are stored only when the save button is pressed, and the screen then
 * closes.
 */
package com.galmevan.myfi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class BF_SettingActivity extends AppCompatActivity {
    private Switch alawysSwitch;
    private Switch wOnSwitch;
    private Switch wOffSwitch;
    private Switch wAllSwitch;

    private Button saveSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bf_setting);

        initSwitch();
        setSettingload();
    }

    /**
     * Looks up the views, attaches the listeners and finally sets the scanning switch from the
     * system state. The switch is made unclickable once scanning is always available, so it can't
     * be switched off from here.
     */
    private void initSwitch(){

        alawysSwitch  = (Switch) findViewById(R.id.alawsSwitch);
        wOnSwitch     = (Switch) findViewById(R.id.wOnSwitch);
        wOffSwitch    = (Switch) findViewById(R.id.wOffSwitch);
        wAllSwitch    = (Switch) findViewById(R.id.wAllSwitch);

        saveSetting = (Button) findViewById(R.id.saveSetting);

        alawysSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on either starts a scan at once or opens the system screen
                // asking the user to allow scanning at any time.
                if (isChecked) {
                    isCheckWifiSearch();

                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.AlwaysSearchOn), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();

                } else {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.AlwaysSearchOff), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }
            }
        });

        wOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.wifionOn), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();

                } else {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.wifionOff), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }

                // "All" is cleared whenever on and off end up different; matching states leave it
                // alone, so turning both on one by one does not turn "all" back on.
                if(wOffSwitch.isChecked() != isChecked) {
                    wAllSwitch.setChecked(false);
                }
            }
        });

        wOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.wifioffOn), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();

                } else {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.wifioffOff), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }

                if(wOnSwitch.isChecked() != isChecked) {
                    wAllSwitch.setChecked(false);
                }
            }
        });

        wAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.allOn), Snackbar.LENGTH_SHORT)
                                .setAction("", null).show();

                } else {
                    Snackbar.make(buttonView, BF_SettingActivity.this.getString(R.string.allOff), Snackbar.LENGTH_SHORT)
                            .setAction("", null).show();
                }

                // Both switches follow "all", except when "all" was cleared because only one of
                // them was turned off: the other keeps its state. Setting wOn and wOff here
                // re-enters their listeners. Those listeners only clear "all" while the two
                // switches differ. Setting "all" to its own current state causes no further
                // callback, so the recursion stops.
                if (isChecked || wOnSwitch.isChecked() == wOffSwitch.isChecked()) {
                    wOnSwitch.setChecked(isChecked);
                    wOffSwitch.setChecked(isChecked);
                }
                wAllSwitch.setChecked(isChecked);
            }
        });

        saveSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The settings are committed before finish is called, and the screen closes with
                // no transition animation.
                BF_SettingActivity.this.setSettingSave();

                Snackbar.make(v, BF_SettingActivity.this.getString(R.string.setOn), Snackbar.LENGTH_SHORT)
                        .setAction("", null).show();

                BF_SettingActivity.this.finish();
                BF_SettingActivity.this.overridePendingTransition(0,0);
            }
        });

        // setChecked(true) fires the listener above, which starts a scan; setChecked fires a
        // listener only when the state really changes.
        if (isCheckAlwaysScanWifi(this)) {
            alawysSwitch.setChecked(true);
            alawysSwitch.setClickable(false);
        }else{
            alawysSwitch.setChecked(false);
        }

    }

    /**
     * Below API 18 nothing happens, because the always-available check does not exist there.
     */
    private void isCheckWifiSearch() {
        // 1. WifiMN
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // 2. 언제든 스캔을 시작할 수 있음을 리턴한다
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (wifiManager.isScanAlwaysAvailable()) {
                wifiManager.startScan();

            } else {
                Intent scanAlwaysIntent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);
                startActivityForResult(scanAlwaysIntent, 101);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Returns true only on API 18 or later with always-available scanning enabled, and in that
     * case also starts a scan as a side effect.
     */
    public static boolean isCheckAlwaysScanWifi(Context con) {
        boolean isAlways = false;

        // 1. WifiMN
        WifiManager wifiManager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);

        // 2. 언제든 스캔을 시작할 수 있음을 리턴한다
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (wifiManager.isScanAlwaysAvailable()) {
                isAlways = true;
                wifiManager.startScan();
            }
        }

        return isAlways;
    }

    private void setSettingSave(){
        BF_Json.saveUserSetting(getApplicationContext(), wOnSwitch.isChecked(), wOffSwitch.isChecked(), wAllSwitch.isChecked());
    }

    private void setSettingload(){

        JSONObject jsonObject =BF_Json.loadUserSetting(getApplicationContext());
        // All three options default to true when nothing has been saved.
        boolean onWifi = true, offWifi= true, AllWifi = true;
        int saveDataLength = 0;

        if(jsonObject != null){
            saveDataLength = jsonObject.length();
        }

        // A saved object holds three keys, so more than one key means a save has happened. If a
        // key is missing, getBoolean throws, and that flag and the ones after it keep their
        // defaults.
        if(saveDataLength > 1){
            try {
                onWifi = jsonObject.getBoolean("onWifi");
                offWifi = jsonObject.getBoolean("offWifi");
                AllWifi = jsonObject.getBoolean("AllWifi");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.d("SettingActivity.class", "설치후 설정이 안되어있는 단계...");
        }

        // Each change here fires that switch's listener. Setting "all" last means a loaded
        // all=true also turns on and off on through its listener.
        wOnSwitch.setChecked(onWifi);
        wOffSwitch.setChecked(offWifi);
        wAllSwitch.setChecked(AllWifi);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            Log.d("SECOND_ACTIVITY_LOG", "THIS CLOSE !!");

            // RESULT_OK means the user allowed scanning at any time, so the switch stays on and is
            // locked. Any other result unchecks it and makes it clickable so the user can try
            // again.
            if (resultCode == RESULT_OK) { // 스위치 온 체크

                alawysSwitch.setClickable(false);
                Toast.makeText(this, getString(R.string.setOn), Toast.LENGTH_SHORT).show();

            } else { // 스위치 끔 체크

                alawysSwitch.setChecked(false);
                alawysSwitch.setClickable(true);

                Toast.makeText(this, getString(R.string.resetPlease), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * finish and the zero transition run before super, which would otherwise finish the activity
     * with the default animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,0);
        super.onBackPressed();
    }
}
