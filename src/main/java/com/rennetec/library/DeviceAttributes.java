/*
 * Answers named device attribute queries with string values. Install and update ages come from
 * timestamps stored through ProximitySettings and are measured against the moment this object was
 * built. Battery, charging, network and SDK values are delegated to a DeviceStatus built from the
 * same context and its connectivity service.
 */
package com.rennetec.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

public class DeviceAttributes {

    private final DeviceStatus deviceStatus;
    /**
     * Fixed at construction, so the age attributes do not advance over this object's lifetime.
     */
    private final long creationTime;
    private Context context;
    private final ConnectivityManager
            connectivityManager;

    public DeviceAttributes(Context context) {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.creationTime = System.currentTimeMillis();
        this.deviceStatus = new DeviceStatus(this.context, this.connectivityManager);
    }

    /**
     * Whole seconds from the stored update time to creationTime. Example: stored 1,000,000 ms and
     * creationTime 1,125,500 ms give 125,500 / 1000 = 125. A missing or non-numeric stored value
     * makes Long.parseLong throw, and the fallback returns creationTime in epoch seconds, not an
     * age.
     */
    private String getSecondsSinceUpdate() {
        Context svc = this.context;
        String updateTimeString = ProximitySettings.getInstance().readString(svc, "sw_ugdtm");
        try {
            long updateTime = Long.parseLong(updateTimeString);
            long secondsSinceLastUpdate = (this.creationTime - updateTime) / 1000;
            String stringSecondsSinceLastUpdate = String.valueOf(secondsSinceLastUpdate);
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "getSecondsSinceLastUpdate = " + stringSecondsSinceLastUpdate);
            }
            return stringSecondsSinceLastUpdate;
        } catch (Exception e) {
            if (ProximitySettings.debugLogging ) {
                Log.i("ProximitySDK", "getSecondsSinceLastUpdate - invalid update time");
            }
            return String.valueOf(this.creationTime / 1000);
        }
    }

    /**
     * Same computation as getSecondsSinceUpdate, using the stored install time and the same
     * epoch-seconds fallback.
     */
    private String getSecondsSinceInstall() {
        String installTimeString = ProximitySettings.getInstance().readString(this.context, "sw_instm");
        try {
            long installTime = Long.parseLong(installTimeString);
            long secondsSinceLastInstall = (this.creationTime - installTime) / 1000;
            String stringSecondsSinceLastInstall = String.valueOf(secondsSinceLastInstall);
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "getSecondsSinceLastInstall = " + stringSecondsSinceLastInstall);
            }
            return stringSecondsSinceLastInstall;
        } catch (Exception e) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "getSecondsSinceLastInstall - invalid install time");
            }
            return String.valueOf(this.creationTime / 1000);
        }
    }

    /**
     * Keep this name set identical to the cases in getDeviceAttribute. A null name throws
     * NullPointerException from the string switch.
     */
    public boolean isDeviceAttribute(String attributeName) {
        switch (attributeName) {
            case "DeviceSecondsSinceInstall":
            case "DeviceSecondsSinceUpdate":
            case "DeviceBatteryLevel":
            case "DeviceChargingState":
            case "DeviceConnectedToNetwork":
            case "DeviceSDKVersion":
                return true;
            default:
                return false;
        }
    }

    /**
     * Unknown names give null, matching the names for which isDeviceAttribute returns false.
     */
    public String getDeviceAttribute(String attributeName) {

        switch (attributeName) {
            case "DeviceSecondsSinceInstall":
                return getSecondsSinceInstall();
            case "DeviceSecondsSinceUpdate":
                return getSecondsSinceUpdate();
            case "DeviceBatteryLevel":
                return this.deviceStatus.getBatteryLevel();
            case "DeviceChargingState":
                return this.deviceStatus.getChargingState();
            case "DeviceConnectedToNetwork":
                return this.deviceStatus.getConnectedToNetwork();
            case "DeviceSDKVersion":
                return this.deviceStatus.getSdkVersion();
            default:
                return null;
        }
    }
}
