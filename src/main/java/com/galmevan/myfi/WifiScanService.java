/*
 * Runs as a background service that repeatedly checks nearby Wi-Fi access points and switches the
 * device's Wi-Fi on or off by whether a saved BSSID is in range. Each pass runs from a message
 * with code 0 on scanHandler: it reloads the user settings and the saved BSSID list, starts a
 * scan, and compares the current scan results against the saved list. It then turns Wi-Fi on or
 * off if the settings allow it and queues the next pass 1 or 30 seconds later. onCreate queues the
 * first pass after 5 seconds, and onDestroy removes any pending pass.
 */
package com.galmevan.myfi;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings flags and the saved BSSID list are reloaded at the start of every pass, so changes
 * the user saves take effect on the next pass.
 */
public class WifiScanService extends Service {
    private final String TAG = WifiScanService.class.getName();
    private Handler mHandler;
    /**
     * Only searchWifi uses scanResult and apList, as scratch space while it logs results.
     */
    private ScanResult scanResult;
    private WifiManager wm;
    private List<ScanResult> apList;
    final int MY_PERMISSIONS_REQUEST_WIFI = 101;
    String[] sPermissionPack = // 권한 획득
            {Manifest.permission.ACCESS_WIFI_STATE,       // Wi-Fi 상태 확인
                    Manifest.permission.CHANGE_WIFI_STATE,        // Wi-Fi 상태 변경
                    Manifest.permission.ACCESS_FINE_LOCATION};    // 정확한 위치 확인

    /**
     * Once set true, realWifiState stops both the delayed-runnable loop and the timer task from
     * searching again.
     */
    private boolean realWifiState;
    private Handler scanHandler;

    private boolean onWifi, offWifi, AllWifi;// 설정값 변수

    private SharedPreferences pref;// 환경설정 관련
    /**
     * This is the number of saved entries, recomputed on every pass from the saved JSON.
     */
    private int pref_MacAddressNum;// 등록된 맥주소 갯수
    private ArrayList<String> pref_MacAddressName;// 등록된 맥주소 이름

    private Runnable mRunnable;
    private Handler mmHandler;




    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        // The Handler() constructor binds to the looper of the thread that calls onCreate, so the
        // retry runnables posted here run on that thread.
        mHandler = new Handler();
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);


        // Every message on this handler runs one check-and-toggle pass. Each pass reschedules the
        // next message itself.
        scanHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.d(TAG,"wifi탐색... stack : "+stack);
                // The stack counter is shared with the retry loops below, so their stop checks
                // also see the increments made here.
                setSaveListinit();
                // 카운터가 너무 커지면 다시 0부터 센다.
                if(stack > 3600){
                    stack = 0;
                }
                stack++;

            }
        };

        // The 5-second delay is the only scheduling outside setSaveListinit; every later pass is
        // queued from inside the previous one.
        scanHandler.sendEmptyMessageDelayed(0, 5000);


        super.onCreate();
    }


    private void setPermissionCheck() {
        // Each of the three permissions is checked on its own, and each denied one is requested in
        // a separate call, all with request code 101.
        for (int cPermission = 0; cPermission < sPermissionPack.length; cPermission++) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), sPermissionPack[cPermission]);
            Log.d(TAG, "[ permission 정보 : " + permissionCheck + " ]");
            if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(((Activity) getApplicationContext()), new String[]{sPermissionPack[cPermission]}, MY_PERMISSIONS_REQUEST_WIFI);
            }
        }

    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions only call searchWifi, which logs the latest results and changes no
            // Wi-Fi state.
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                //와이파이 스캔결과 사용가능
                Log.d(TAG, "service... 스캔이 완료, 결과는 요청자에서 사용할수 있다.");
                searchWifi();
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "service... 화면켜짐");
                searchWifi();
            }
        }
    };



    private final int breakTime = 3000;
    /**
     * This repeats a search every breakTime (3000 ms) by posting itself again, until stack exceeds
     * 5 and realWifiState becomes true; it does nothing if called with true.
     */
    private void setMinSeachWifi(final boolean wifistate){
        Log.d(TAG,"값의 상태 : "+ wifistate);
        if(!wifistate){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG,"30초마다...");
                    searchWifi();
                    if (stack > 5) {
                        realWifiState = true;
                        // Clearing all callbacks on mHandler drops any runnable still queued
                        // before the final recursive call, which then posts nothing because the
                        // state is true.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                    stack++;
                    setMinSeachWifi(realWifiState);
                    Log.d(TAG,"값의 상태 : "+ stack+realWifiState);

                }
            }, breakTime);
        }

    }


    private int stack = 0;
    /**
     * The timer task follows the same stop rule: it searches while stack is 5 or below and cancels
     * itself on the first run after realWifiState turns true.
     */
    TimerTask searchWifiTask = new TimerTask() {
        public void run() {
            if (!realWifiState) {
                searchWifi();
                if (stack > 5) {
                    realWifiState = true;
                }
                stack++;
            }else {
                searchWifiTask.cancel();
            }
            Log.d(TAG,"값의 상태 : "+ stack+realWifiState);

        }
    };



    Timer timer;


    /**
     * The scan results are logged with their index and signal level; nothing is returned or stored
     * beyond apList and scanResult.
     */
    public void searchWifi() {
        apList = wm.getScanResults();

        if (wm.getScanResults() != null) {

            for (int i = 0; i < apList.size(); i++) {
                scanResult = apList.get(i);


                Log.d(TAG, "service... [와이파이" + i + "정보] : " + scanResult.toString());
                Log.d(TAG, "service... [와이파이 세기 : " + scanResult.level + "]");



            }
        }
    }

    // 리스트에 설정되어 있는 맥주소를 찾아서 와이파이 상태를 변경한다.
    private void setSaveListinit() {
        setSettingload();// 설정값을 로드한다.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // 18Api (4.3 젤리빈 부터 찾을수가 있습니다)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if(wifiManager.isScanAlwaysAvailable()){// 와이파이 검색이 항상 가능한 상태 확인

                // The entry count is half the number of keys in the saved object, by integer
                // division; for example 6 keys give 3, read as MacAddressName0 to MacAddressName2,
                // and 5 keys give 2.
                JSONObject savedWifiList = BF_Json.loadPref_WifiList(getApplication());

                pref_MacAddressName = new ArrayList<String>();

                if(savedWifiList != null){// 저장된 맥주소가있는지 확인
                    pref_MacAddressNum = savedWifiList.length();
                    pref_MacAddressNum = pref_MacAddressNum/2;
                }
                else{
                    pref_MacAddressNum = 0;
                }

                if(pref_MacAddressNum != 0){// 무언가 저장된 값이 있을 경우

                    // 값을 하나씩 집어넣는다.
                    for (int i = 0; i < pref_MacAddressNum; i++) {
                        try {
                            // If a key is missing, the exception is printed and that name is not
                            // added.
                            pref_MacAddressName.add(savedWifiList.getString("MacAddressName"+i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // passScheduled only matters when nothing is saved: it keeps the 30-second pass
                // from being queued more than once per pass.
                boolean savedWifiFound = false; // 와이파이 등록 여부 : 등록된게 존재하면
                boolean passScheduled = false;//30초 검색 한번만하기 위해
                // startScan only requests a new scan, so the results read here are whatever the
                // system last stored.
                wifiManager.startScan();
                List<ScanResult> results = wifiManager.getScanResults();
                results.clear();
                results = wifiManager.getScanResults();
                ScanResult result = null;
                if (results != null) {

                    for (int i = 0; i < results.size(); i++) {

                        result = results.get(i);


                        // After the first match, the remaining results are skipped, so
                        // savedWifiFound means at least one saved BSSID is in range.
                        if(!savedWifiFound){// 와이파이 등록 여부 : 등록된게 제일 처음 탐색됐으면 그만 찾아라
                            if (pref_MacAddressNum != 0) {// 등록된 AP가 있다면...
                                for (int j = 0; j < pref_MacAddressNum; j++) {

                                    Log.d(TAG, "[" + j + "] 비교당할 맥주소 : " + result.BSSID);
                                    Log.d(TAG, "[" + j + "] 비교할 맥주소 : " + pref_MacAddressName.get(j));
                                    // BSSIDs are compared with exact, case-sensitive string
                                    // equality.
                                    if (result.BSSID.equals(pref_MacAddressName.get(j))) {


                                        Log.d(TAG, "등록된 맥주소 : " + pref_MacAddressName.get(j));
                                        passScheduled = true;
                                        savedWifiFound = true;

                                        // Removing message 0 first leaves exactly one pending
                                        // pass, now due in 1 second.
                                        scanHandler.removeMessages(0);
                                        scanHandler.sendEmptyMessageDelayed(0, 1000);
                                        break;
                                    } else {
                                        passScheduled = false;
                                    }
                                }
                            } else {// 등록된 AP가 없다면...
                                Log.d(TAG, "등록된 맥주소가 없다.");
                        /******************
                         * 한번만 실행하기위해
                         ****************/
                                if(!passScheduled){
                                    scanHandler.removeMessages(0);
                                    scanHandler.sendEmptyMessageDelayed(0, 30000);
                                    passScheduled=true;
                                }


                            }


                            Log.d(TAG, "[와이파이" + i + "정보] : " + result.toString());
                            Log.d(TAG, "[와이파이 세기 : " + result.level + "]");

                        }


                    }


                    // The device is switched on only when it is off, a saved BSSID was seen and
                    // turning on is allowed; for example, if onWifi was loaded as false, a saved
                    // BSSID in range still leaves Wi-Fi off.
                    if (!wifiManager.isWifiEnabled() && savedWifiFound&&onWifi) {// 와이파이가 꺼져있으며, 등록된 맥주소가 검색이 됐으면 켜라
                        if (!wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(true);// 와이파이 켜기
                            Log.d(TAG, "!!! 등록된 와이파이가 있어서 와이파이가 켜진다");
                        } else {
                            Log.d(TAG, "!!! 등록된 와이파이가 있지만 와이파이가 켜져있다");
                        }

                    } else if (!wifiManager.isWifiEnabled() && !savedWifiFound&&onWifi) {// 등록할 와이파이가 없다
                        // With Wi-Fi off and no saved BSSID in range, passes repeat every second
                        // while turning on is allowed.
                        scanHandler.removeMessages(0);
                        scanHandler.sendEmptyMessageDelayed(0, 1000);

                        Log.d(TAG, "꺼진다음 어디냐 찾아보장1 ");

                    }

                    // Wi-Fi is turned off when it is on, no saved BSSID was seen, and turning off
                    // is allowed. The next pass follows in 1 second, also when no branch above
                    // scheduled one.
                    if (wifiManager.isWifiEnabled() && !savedWifiFound&& offWifi) {// 와이파이가 켜져있으며, 등록된 맥주소가 없어지면 와이파이를 꺼라

                        wifiManager.setWifiEnabled(false);
                        Log.d(TAG, "!!! 등록된 와이파이가 없어서 와이파이가 꺼진다");
                        scanHandler.removeMessages(0);
                        scanHandler.sendEmptyMessageDelayed(0, 1000);

                    } else {
                        Log.d(TAG, "꺼진다음 어디냐 찾아보장2 ");
                        // The hasMessages check keeps a 30-second pass that is already queued
                        // instead of shortening it to 1 second.
                        if (!scanHandler.hasMessages(0)) {
                            scanHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }


                }


            }else{
            // On API 18 and later, the service stops itself if scanning is not always available;
            // no further pass is queued.
            stopSelf();
            }

        }else{
            Log.d(TAG,"버전이 너무낮다...");
            stopSelf();
        }




    }

    /*********
     * 환경설정 로드
     *****/
    private void setSettingload(){

        // The defaults are true for all three flags, so the service toggles both ways until
        // settings with more than one key are saved.
        JSONObject settingValue = BF_Json.loadUserSetting(getApplicationContext());
        // 1. 설정값을 로드합니다.
        int saveDataLength = 0;
        onWifi=true;
        offWifi=true;
        AllWifi=true;
        if(settingValue!=null){
            saveDataLength = settingValue.length();
        }



        if(saveDataLength>1){
            // If one getBoolean fails, the values read before it are kept and the later ones stay
            // true.
            try {
                onWifi = settingValue.getBoolean("onWifi");
                offWifi = settingValue.getBoolean("offWifi");
                AllWifi = settingValue.getBoolean("AllWifi");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else{
            Log.d(TAG, "설치후 설정이 안되어있는상태");
        }

        // AllWifi overrides both flags; for example
        // {"onWifi":false,"offWifi":false,"AllWifi":true} still enables turning on and off.
        if(AllWifi){
            onWifi=true;
            offWifi=true;
        }



    }


    @Override
    public void onDestroy() {

        Log.d(TAG, "####### onDestroy...");
        // Removing message 0 stops the pass chain, because each pass is only started by a pending
        // message.
        scanHandler.removeMessages(0);
        super.onDestroy();
    }


}
