/*
 * Static helpers that keep the app's state in private SharedPreferences files and report whether a
 * service is running. Each save/load pair uses its own file and key. The pairs hold a saved Wi-Fi
 * list, a boolean for whether the scan service was last started, and a JSON object of three Wi-Fi
 * switch flags. Each save commits synchronously, and each load returns null or a default when
 * nothing is stored.
 */
package com.galmevan.myfi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BF_Json {

    public static final String TAG = BF_Json.class.getName();

    public BF_Json() {}

    /**
     * 선택한 MacAddress 와 MacName 을 저장 시킨다.
     * @param con          Context 정보
     * @param macAddress   SharedPreferences 로 저장할 Mac 주소 리스트
     * @param macName      SharedPreferences 로 저장할 Mac Name 리스트
     */
    public static boolean savePref_WifiList(Context con, ArrayList<String> macAddress, ArrayList<String> macName){

        SharedPreferences select_Package = con.getSharedPreferences("sMacAddress", Context.MODE_PRIVATE);
        SharedPreferences.Editor select_editor = select_Package.edit();

        // All entries go into one object with the index added to each key, so two pairs give
        // MacAddressName0, MacName0, MacAddressName1 and MacName1. That object is wrapped in a
        // one-element array, and an empty list stores an array holding an empty object.
        JSONArray jArray = new JSONArray();
        JSONObject json = new JSONObject();

        // macName needs at least as many entries as macAddress, or get throws
        // IndexOutOfBoundsException; any extra names are ignored.
        for(int packCount=0; packCount<macAddress.size(); packCount++){
            String sMacAddress = macAddress.get(packCount);
            String sMacName    = macName.get(packCount);

            try {
                json.put("MacAddressName"+packCount, sMacAddress);
                json.put("MacName"+packCount, sMacName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG,"임시저장된 와이파이명 "+packCount+" : "+sMacAddress);
            Log.d(TAG,"임시저장된 와이파이명 "+packCount+" : "+sMacName);

        }
        jArray.put(json);
        select_editor.putString("MacAddressName_ARRAY", jArray.toString());
        // Replaces any earlier list; the method returns true whatever the puts did.
        select_editor.commit();

        return true;
    }

    /**
     * Returns the single object written by savePref_WifiList, which holds two keys per entry, or
     * null when nothing is stored or the text fails to parse.
     */
    public static JSONObject loadPref_WifiList(Context con){

        JSONObject json = null;

        SharedPreferences select_Package = con.getSharedPreferences("sMacAddress", Context.MODE_PRIVATE);
        String sJson = select_Package.getString("MacAddressName_ARRAY", null);

        if(sJson != null){
            try {
                JSONArray jsonArray = new JSONArray(sJson);
                // Only element 0 is read, because the save side writes exactly one object.
                json = jsonArray.getJSONObject(0);

                Log.d(TAG, "총갯수 : " + json.length());


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }

    public static void saveUserInfo(Context con, boolean isService){

        SharedPreferences select_Package = con.getSharedPreferences("BF_USERINFO", Context.MODE_PRIVATE);
        SharedPreferences.Editor select_editor = select_Package.edit();

        // Stored as a plain boolean despite the key name; loadUserInfo reads it back with false as
        // its default.
        select_editor.putBoolean("BF_USERINFO_JSON", isService);
        select_editor.commit();

    }

    public static boolean loadUserInfo(Context con){

        SharedPreferences select_Package = con.getSharedPreferences("BF_USERINFO", Context.MODE_PRIVATE);
        return select_Package.getBoolean("BF_USERINFO_JSON", false);
    }

    public static void saveUserSetting(Context con, boolean on, boolean off, boolean All){

        SharedPreferences select_Package = con.getSharedPreferences("BF_USERSETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor select_editor = select_Package.edit();

        JSONObject json = new JSONObject();
        try {
            json.put("onWifi",      on);
            json.put("offWifi",     off);
            json.put("AllWifi",     All);

            Log.d(TAG, "Setting Save !!");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        select_editor.putString("BF_USERSETTING_JSON", json.toString());
        select_editor.commit();

    }

    /**
     * Returns null when no settings were saved yet or the text is not valid JSON, so callers fall
     * back to their own defaults.
     */
    public static JSONObject loadUserSetting(Context con){

        JSONObject json = null;

        SharedPreferences select_Package = con.getSharedPreferences("BF_USERSETTING", Context.MODE_PRIVATE);
        String sJson = select_Package.getString("BF_USERSETTING_JSON", null);

        if(sJson != null){
            try {
                json = new JSONObject(sJson);
                Log.d(TAG, "Setting Load !!");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    /**
     * Compares serviceName exactly against the class name of every running service, so it must be
     * the fully qualified name. Integer.MAX_VALUE puts no practical cap on the list, and the
     * result is false when nothing matches.
     */
    public static Boolean isServiceRunning(String serviceName, Context con) { // serviceName = use Fullpackagename

        Boolean isRunning = false;
        ActivityManager manager = (ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE);

        for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){

            if(serviceName.equals(service.service.getClassName())){

                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

}
