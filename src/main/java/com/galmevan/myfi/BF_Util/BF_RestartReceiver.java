package com.galmevan.myfi.BF_Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galmevan.myfi.BF_Json;
import com.galmevan.myfi.WifiScanService;

/**
 * 자동실행 리시버
 * <p>
 * 사용자가 휴대폰을 재시작 할 경우
 * 실행 중이던 와이파이 서비스를 자동으로 실행합니다.
 */

public class BF_RestartReceiver extends BroadcastReceiver {


    private final String TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the boot broadcast is acted on; any other action is ignored. A null action would
        // throw here, because equals is called on it.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // 등록한 와이파이가 있는지 확인하여 있으면 서비스 실행 없으면 실행 하지 않는다. //
            boolean sActive = BF_Json.loadUserInfo(context);
            // The service is started only when a saved user state says it was active, so a reboot
            // never starts scanning for a user who never registered.
            if (sActive) {
                Log.d(TAG, "@@@ 디바이스 재시작 -> 서비스 켜기");
                Intent i = new Intent(context, WifiScanService.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(i);
            } else {
                Log.d(TAG, "@@@ 서비스중이 아니다...");
            }

        }
    }
}
