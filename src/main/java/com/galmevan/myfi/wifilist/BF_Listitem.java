/*
 * Row model shared by both list adapters: scan rows are built from a ScanResult, stored rows from
 * a saved BSSID and SSID, and sameData tells whether the entry is already stored. Each constructor
 * leaves the other form's fields null, so each adapter must be given items built the matching way.
 */
package com.galmevan.myfi.wifilist;

import android.net.wifi.ScanResult;

/**
 * 맥주소 리스트 그리기 위한 원형 틀..
 */

public class BF_Listitem {

    String macAddress;
    String macName;
    ScanResult scanResult;
    /**
     * True when the entry is already stored; BF_WifiAdapter and BF_WifiAdapter_Save show the
     * stored label only when it is true.
     */
    boolean sameData;


    public BF_Listitem(ScanResult scanResult, boolean sameData) {
        this.scanResult = scanResult;
        this.sameData = sameData;
    }

    public BF_Listitem(String macAddress, String macName, boolean sameData) {
        this.macAddress = macAddress;
        this.macName = macName;
        this.sameData = sameData;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacName() {
        return macName;
    }

    public void setMacName(String macName) {
        this.macName = macName;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public boolean getSameData() {
        return sameData;
    }

    public void setSameData(boolean sameData) {
        this.sameData = sameData;
    }
}
