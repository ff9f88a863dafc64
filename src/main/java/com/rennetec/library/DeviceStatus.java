package com.rennetec.library;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

// Battery, charging and network state as the event conditions and tracking records read them ("1"/"0" flags)
public class DeviceStatus {
    private final Context context;
    private final ConnectivityManager connectivityManager;

    public DeviceStatus(Context context, ConnectivityManager connectivityManager) {
        this.context = context;
        this.connectivityManager = connectivityManager;
    }

    private Intent batteryIntent() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public String getBatteryLevel() {
        Intent battery = batteryIntent();
        if (battery == null) return "0";
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return String.valueOf(scale > 0 ? level * 100 / scale : 0);
    }

    public String isCharging() {
        Intent battery = batteryIntent();
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? "1" : "0";
    }

    public String getChargingState() { return isCharging(); }

    // "2" wifi, "1" mobile, "0" none
    public String getNetworkState() {
        NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) return "0";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "2" : "1";
    }

    public String getConnectedToNetwork() { return getNetworkState().equals("0") ? "0" : "1"; }

    public String getSdkVersion() { return String.valueOf(Build.VERSION.SDK_INT); }

    public boolean hasUsableConnection(long sampleSize) {
        return !getNetworkState().equals("0");
    }
}
