/*
 * Holds process-wide SDK settings as one lazily created singleton plus many public static flags
 * and strings. getInstance builds the instance under configLock and, on first creation only, fills
 * the inherited manager host and URL statics. Timing, threshold and ranging values live in
 * instance fields with built-in defaults, and the setters overwrite them. Several getters return
 * fields under different names, so the mapping must be checked before relying on a getter.
 * AppFetchTask reads appDataUpdateMinutes here to space its server fetches.
 */
package com.rennetec.library;

import android.net.Uri;


// Singleton
public class ProximitySettings extends ProximityConfig {

    /**
     * Protected rather than private, so subclasses in this package can be created, but callers are
     * meant to go through getInstance.
     */
    protected ProximitySettings() {
    }

    protected static ProximitySettings instance;

    /**
     * The null check is repeated inside the lock so two threads racing past the first check still
     * create only one instance. The host and URL values are assigned only then, so anything
     * written to them before the first getInstance call is overwritten, while later writes such as
     * setHttpsServer persist.
     */
    public static ProximitySettings getInstance() {
        if (instance == null) {
            synchronized(configLock) {
                if (instance == null) {
                    instance = new ProximitySettings();
                    managerHost = "manager.examplevendor.example";
                    managerName = "examplevendor";
                    domain = "shortlink.example";
                    managerUrl = "https://"+managerHost+"/";
                    managerApiUrl = "https://manager_api.examplevendor.example/";
                    managerBaseUrl = "https://"+managerHost;
                }
            }
        }
        return instance;
    }

    /**
     * These statics are public and can be written directly. The instance setters below write the
     * same fields, so a change through any instance is seen class-wide.
     */
    public static boolean waitForDebugger = false;
    public static boolean webDebuggingEnabled = false;
    public static boolean decryptEnabled = false;
    public static boolean promptForPermission = false;
    public static boolean areaScanWifiOnly = false;
    public static long logLevel = 0;
    public static String advertiserId = "";
    public static String applicationId = "";
    public static String packageName = "";
    public static String authScope = "";
    public static String baseUrl = "";
    public static String urlScheme = "proximity";
    public static String notificationActivity = "";
    public static String customActivityName = "";
    public static String permissionActivityName = "";
    public static String cipherKey = "";
    /**
     * Defaults apply until a setter replaces them. Only some of these fields have getters here.
     */
    private long wifiUpdateTime = 60000;
    private long wifiEnterMinRssi = -75;
    private long wifiExitMinRssi = -90;
    private long wifiMaxRssi = -30;
    private long wifiTtl = 300000;
    private long geofenceUpdateTime = 3600000;
    private long geofenceRetryTime = 60000;
    private long beaconScanInterval = 60000;
    private long beaconScanDuration = 10000;
    private long beaconRemoveCount = 3;
    private long beaconTtl = 30000;
    private long fenceTtl = 300000;
    private long tagTtl = 300000;
    private long maxGeofenceCount = 90;
    /**
     * AppFetchTask multiplies this by 1000 * 60 to get its success delay in milliseconds.
     */
    private long appDataUpdateMinutes = 60;
    private long appDataRetryMinutes = 5;
    private long geofenceExitTime = 60000;
    private long monitorRegionTime = 60000;
    private long trackingUpdateSeconds = 60;
    private long trackingBurstTime = 10;
    private long maxBeaconAreaScanCount = 10;
    private long maxWifiAreaScanCount = 10;
    private long areaScanBatteryThreshold = 20;
    private long rangeEnterThreshold = 2;
    private long rangeExitThreshold = 2;
    private long rangeMaxAge = 60000;
    private long rangingInterval = 10000;
    private long rangingFastestInterval = 5000;
    private double rangeHysteresisFactor = 1.2;
    private double rangeAccuracyFactor = 1.0;
    private double maxRangingRadius = 1000.0;
    private double minRangingRadius = 50.0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which is evaluated in int arithmetic and still fits before
     * widening to long.
     */
    private static long permissionInterval = 24 * 60 * 60 * 1000;

    public static boolean isWebDebuggingEnabled() { return webDebuggingEnabled; }

    public static long getPermissionInterval() { return permissionInterval; }

    /**
     * Returns beaconTtl, so setBeaconTtl is what changes it.
     */
    public long getBeaconTimeout() { return beaconTtl; }

    /**
     * Returns geofenceUpdateTime, default 3,600,000.
     */
    public long getUpdateInterval() { return geofenceUpdateTime; }

    /**
     * Returns geofenceRetryTime, default 60,000.
     */
    public long getScheduleDelay() { return geofenceRetryTime; }

    /**
     * Returns beaconScanDuration (default 10,000), while getScanIdlePeriod returns
     * beaconScanInterval (default 60,000), so the two names are swapped relative to the setters
     * that feed them.
     */
    public long getScanPeriod() { return beaconScanDuration; }

    public long getScanIdlePeriod() { return beaconScanInterval; }

    /**
     * Returns maxGeofenceCount, default 90.
     */
    public long getGeofenceRequestCount() { return maxGeofenceCount; }

    public long getWifiUpdateTime() { return wifiUpdateTime; }

    public long getTrackingUpdateSeconds() { return trackingUpdateSeconds; }

    /**
     * Returns monitorRegionTime, set by setMonitorRegionTime.
     */
    public long getBeaconSyncInterval() { return monitorRegionTime; }

    /**
     * Only delegates to the inherited cancelExitTimer with the same id.
     */
    public void markFenceExited(int fenceId) { cancelExitTimer(fenceId); }

    /**
     * Boxed parameters are unboxed on assignment, so passing null to this or any other Boolean,
     * Long or Double setter throws NullPointerException.
     */
    public void setWaitForDebugger(Boolean value) { waitForDebugger = value; }

    public void setWebDebugging(Boolean value) { webDebuggingEnabled = value; }

    public void setDecryptEnabled(Boolean value) { decryptEnabled = value; }

    public void setPromptForPermission(Boolean value) { promptForPermission = value; }

    public void setAreaScanWifiOnly(Boolean value) { areaScanWifiOnly = value; }

    public void setDebugLevel(Long value) { logLevel = value; }

    public void setApplicationId(String value) { applicationId = value; }

    public void setPackageName(String value) { packageName = value; }

    public void setAuthScope(String value) { authScope = value; }

    public void setWebActionBaseUrl(String value) { baseUrl = value; }

    public void setProximityUri(String value) { urlScheme = value; }

    public void setNotificationActivity(String value) { notificationActivity = value; }

    public void setCustomActivityName(String value) { customActivityName = value; }

    public void setPermissionActivityName(String value) { permissionActivityName = value; }

    public void setCipherKey(String value) { cipherKey = value; }

    public void setPermissionInterval(Long value) { permissionInterval = value; }

    // The manager server: its URL, and the only host name the connections accept
    public void setHttpsServer(String url) {
        managerUrl = url.endsWith("/") ? url : url + "/";
        // The host is taken from the normalized URL, so the example above gives "a.example". Only
        // managerUrl and serverHost change; managerHost, managerBaseUrl and managerApiUrl keep
        // their values from getInstance.
        serverHost = Uri.parse(managerUrl).getHost();
    }

    public void setWifiUpdateTime(Long value) { wifiUpdateTime = value; }

    public void setWifiEnterMinRssi(Long value) { wifiEnterMinRssi = value; }

    public void setWifiExitMinRssi(Long value) { wifiExitMinRssi = value; }

    public void setWifiMaxRssi(Long value) { wifiMaxRssi = value; }

    public void setWifiTtl(Long value) { wifiTtl = value; }

    public void setGeofenceUpdateTime(Long value) { geofenceUpdateTime = value; }

    public void setGeofenceRetryTime(Long value) { geofenceRetryTime = value; }

    public void setBeaconScanInterval(Long value) { beaconScanInterval = value; }

    public void setBeaconScanDuration(Long value) { beaconScanDuration = value; }

    public void setBeaconRemoveCount(Long value) { beaconRemoveCount = value; }

    public void setBeaconTtl(Long value) { beaconTtl = value; }

    public void setFenceTtl(Long value) { fenceTtl = value; }

    public void setTagTtl(Long value) { tagTtl = value; }

    public void setMaxGeofenceCount(Long value) { maxGeofenceCount = value; }

    /**
     * The value is in minutes, because AppFetchTask converts it with * 1000 * 60.
     */
    public void setAppDataUpdateMinutes(Long value) { appDataUpdateMinutes = value; }

    public long getAppDataUpdateMinutes() { return appDataUpdateMinutes; }

    /**
     * No getter for this value is provided here, and AppFetchTask takes its failure delay from
     * UpdateScheduler instead.
     */
    public void setAppDataRetryMinutes(Long value) { appDataRetryMinutes = value; }

    public void setGeofenceExitTime(Long value) { geofenceExitTime = value; }

    public void setMonitorRegionTime(Long value) { monitorRegionTime = value; }

    public void setTrackingUpdateSeconds(Long value) { trackingUpdateSeconds = value; }

    public void setTrackingBurstTime(Long value) { trackingBurstTime = value; }

    public void setMaxBeaconAreaScanCount(Long value) { maxBeaconAreaScanCount = value; }

    public void setMaxWifiAreaScanCount(Long value) { maxWifiAreaScanCount = value; }

    public void setAreaScanBatteryThreshold(Long value) { areaScanBatteryThreshold = value; }

    public void setRangeEnterThreshold(Long value) { rangeEnterThreshold = value; }

    public void setRangeExitThreshold(Long value) { rangeExitThreshold = value; }

    public void setRangeMaxAge(Long value) { rangeMaxAge = value; }

    public void setRangingInterval(Long value) { rangingInterval = value; }

    public void setRangingFastestInterval(Long value) { rangingFastestInterval = value; }

    /**
     * The ranging factors and radii are doubles. Their defaults are 1.2, 1.0, 1000.0 and 50.0.
     */
    public void setRangeHysteresisFactor(Double value) { rangeHysteresisFactor = value; }

    public void setRangeAccuracyFactor(Double value) { rangeAccuracyFactor = value; }

    public void setMaxRangingRadius(Double value) { maxRangingRadius = value; }

    /**
     * The setters do not check one value against another, so nothing here stops a minimum radius
     * above the maximum.
     */
    public void setMinRangingRadius(Double value) { minRangingRadius = value; }
}
