package com.rennetec.library;

// The per-visit caches of scanned beacons and access points
public class CacheManager {

    public static void clear() {
        BeaconScanLog.setInstance(null);
        WifiScanCache.setInstance(null);
    }

    public static void start() {
        BeaconScanLog.getInstance();
        WifiScanCache.getInstance();
    }
}
