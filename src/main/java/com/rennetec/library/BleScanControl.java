package com.rennetec.library;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

// Times the BLE scan cycle (start task, then stop task after the scan period) and filters beacons by the app's UUIDs
public class BleScanControl {
    private static BleScanControl instance;
    private static boolean scanTargetsActive = false;
    private static boolean filteringEnabled = false;
    private static ArrayList uuids = new ArrayList();
    private final Context context;
    private final Runnable scanStartTask;
    private final Runnable scanStopTask;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enabled = false;

    public BleScanControl(Context context, Runnable scanStartTask, Runnable scanStopTask) {
        this.context = context;
        this.scanStartTask = scanStartTask;
        this.scanStopTask = scanStopTask;
        instance = this;
    }

    public static synchronized BleScanControl getInstance() {
        if (instance == null) {
            instance = new BleScanControl(null, null, null);
        }
        return instance;
    }

    public static void setScanTargetsActive(boolean active) { scanTargetsActive = active; }

    public void setFilteringEnabled(Boolean enabled) { filteringEnabled = enabled; }

    public void setUuids(ArrayList list) { uuids = list != null ? list : new ArrayList(); }

    public boolean isAllowedBeacon(Beacon beacon) {
        if (!filteringEnabled) return true;
        // the scanned uuid has no dashes
        for (Object uuid : uuids) {
            if (((String) uuid).replace("-", "").equalsIgnoreCase(beacon.getUuid().replace("-", ""))) return true;
        }
        return false;
    }

    public boolean hasNearbyBeacon() {
        return context != null && BeaconList.getInstance(context).getActiveBeaconIds().length() > 0;
    }

    public ArrayList<ScanFilter> getScanFilters() { return new ArrayList<ScanFilter>(); }

    public void enableScanning() { enabled = true; }

    public void disableScanning() {
        enabled = false;
        if (scanStartTask != null) handler.removeCallbacks(scanStartTask);
        if (scanStopTask != null) handler.removeCallbacks(scanStopTask);
    }

    public void scheduleScanStart(long delay) {
        if (enabled && scanStartTask != null) handler.postDelayed(scanStartTask, delay);
    }

    public void scheduleScanStop(long delay) {
        if (scanStopTask != null) handler.postDelayed(scanStopTask, delay);
    }
}
