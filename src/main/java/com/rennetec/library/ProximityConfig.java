/*
 * Holds the library's tunable settings and a few shared runtime maps. Most values live in static
 * fields, and many instance setters write them through this, so a change made on any instance is
 * seen process-wide. fastInterval, minInterval, priority, maxWait, smallestDisplacement,
 * powerPriority, initialized, the LastOfferCache and the tag and exit-timer maps belong to each
 * instance. pickBestEvent chooses which event to show, and the exit-timer methods all synchronize
 * on timerLock.
 */
package com.rennetec.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ProximityConfig {

    /**
     * These public static flags are read directly elsewhere, e.g. as
     * ProximitySettings.debugLogging, and are also changed by the setters below.
     */
    public static boolean locationEnabled = false;
    public static boolean networkEnabled = false;
    public static boolean serviceEnabled = true;
    public static boolean beaconEnabled = false;
    public static boolean debugLogging = false;
    public static boolean cloudEnabled = false;
    public static String serverHost = "";
    public static String userToken = "";
    public static String clientId = "";
    public static String clientSecret = "";
    public static String deviceId = "";
    public static String accountId = "";
    /**
     * authToken alone starts as null; the other string settings start empty.
     */
    public static String authToken = null;
    public static String apiKey = "";
    public static String apiHost = "";
    public static String managerHost = "";
    public static String managerName = "";
    public static String domain = "";
    public static String managerUrl = "";
    public static String managerApiUrl = "";
    public static String managerBaseUrl = "";
    /**
     * 120 * 60 * 1000 = 7,200,000 ms, two hours, for both sessionTimeout and scanInterval; the
     * product fits in int before widening to long.
     */
    private static long sessionTimeout = 120 * 60 * 1000;
    private static long scanInterval = 120 * 60 * 1000;
    private static long staleLimit = -1;
    private static long locationTimeout = 15000;

    public static boolean isNetworkEnabled() {
        return networkEnabled;
    }

    /**
     * Setters take boxed Boolean, Long or Double and unbox on assignment, so passing null throws
     * NullPointerException.
     */
    public static void setServiceEnabled(Boolean serviceEnabled) {
        ProximityConfig.serviceEnabled = serviceEnabled;
    }

    public static void setLastSyncTime(Long lastSyncTime) {
        ProximityConfig.lastSyncTime = lastSyncTime;
    }

    public static long getLastSyncTime() {
        return lastSyncTime;
    }

    public static boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public static void setNetworkEnabled(Boolean nwEnabled) {
        ProximityConfig.networkEnabled = nwEnabled;
    }

    public static void setUserToken(String userToken) {
        ProximityConfig.userToken = userToken;
    }

    public static String getUserToken() {
        return userToken;
    }

    /**
     * Instance fields, unlike most settings here, so only the object they are set on sees them;
     * priority and powerPriority are names that getPriorityCode and getFallbackPriorityCode turn
     * into LocationRequest codes.
     */
    private long fastInterval = 30000;
    private long minInterval = 1000;
    private String priority = "PRIORITY_BALANCED_POWER_ACCURACY";
    private long maxWait = 60000;
    private long smallestDisplacement = 1000;
    private String powerPriority = "PRIORITY_NO_POWER";
    /**
     * lastSyncTime is declared after the methods that use it, which Java allows for fields read
     * inside methods.
     */
    private static long lastSyncTime = 0;

    public ProximityConfig() {
        super();
    }

    /**
     * Shared static lock; ProximitySettings.getInstance synchronizes on it while creating the
     * singleton.
     */
    protected static final Object configLock = new Object();

    /**
     * refreshInterval is static, so this change applies to every instance; its default is 60.
     */
    public void setRefreshInterval(Long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public String getReleaseVersion() {
        return "REL_17087_hf1";
    }

    public void setFastInterval(Long interval) {
        this.fastInterval = interval;
    }

    private static long connectTimeout = 4;
    private static long requestRetries = 4;
    private static long sampleSize = 50;
    /**
     * The enter default of -70 sits 20 above the exit default of -90.
     */
    private static long enterRssi = -70;
    private static long exitRssi = -90;
    private static long bleScanTimeout = 0;
    private static double smoothingFactor = 0.1;
    private static double maxDistance = 100;
    private static long minSamples = 1;
    private static long maxSamples = 1;
    private static double distanceLimit = 100;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, one day in ms, computed in int without overflow.
     */
    private static long dayMillis = 24 * 60 * 60 * 1000;
    private static double signalThreshold = 70;
    private static boolean bleScanEnabled = true;
    private static long refreshInterval = 60 * 1;
    public static long sampleCount = 1;

    public long getConnectTimeout() { return connectTimeout; }

    public void setMinInterval(Long interval) {
        this.minInterval = interval;
    }

    public long getRequestRetries() { return requestRetries; }

    public void setMaxWait(Long interval) {
        this.maxWait = interval;
    }

    public long getSampleSize() { return sampleSize; }

    public void setSmallestDisplacement(Long interval) {
        this.smallestDisplacement = interval;
    }

    public double getSmoothingFactor() { return smoothingFactor; }

    /**
     * Writes the public static sampleCount through this.
     */
    public void setSampleCount(Long sc) {
        this.sampleCount = sc;
    }

    public double getMaxDistance() { return maxDistance; }

    public long getMinSamples() { return minSamples; }

    public long getMaxSamples() { return maxSamples; }

    public long getRefreshInterval() { return refreshInterval; }

    public double getDistanceLimit() { return distanceLimit; }

    public boolean isBleScanEnabled() { return bleScanEnabled; }

    /**
     * Stored as double and narrowed to float on return; the default 70 comes back as 70.0f.
     */
    public float getSignalThreshold() { return (float)signalThreshold; }

    /**
     * reportInterval and uploadInterval default to the same 7,200,000 as sessionTimeout.
     */
    private static long reportInterval = 120 * 60 * 1000;
    private static long uploadInterval = 120 * 60 * 1000;
    private static long retryDelay = 3000;
    private static long maxRetries = 4;
    private static long batchSize = 60;
    private static long minUpdateCount = 1;
    private static long queueLimit = 50;
    private static long pollInterval = 60000;
    /**
     * 60 * 24 = 1440; AppFetchTask multiplies this by 60,000 to get its refresh delay, 86,400,000
     * ms by default.
     */
    private static long maxEventsPerDay = 60*24;
    private static long maxReadings = 10;

    public long getFastInterval() { return fastInterval; }

    public long getMinInterval() { return minInterval; }

    /**
     * Maps the priority name to a LocationRequest constant; a name matching no case keeps
     * PRIORITY_BALANCED_POWER_ACCURACY, and a null priority makes the String switch throw
     * NullPointerException.
     */
    public int getPriorityCode() {
        int priorityCode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        switch(priority) {
            case "PRIORITY_HIGH_ACCURACY":
                priorityCode = LocationRequest.PRIORITY_HIGH_ACCURACY;
                break;
            case "PRIORITY_BALANCED_POWER_ACCURACY":
                priorityCode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                break;
            case "PRIORITY_LOW_POWER":
                priorityCode = LocationRequest.PRIORITY_LOW_POWER;
                break;
            case "PRIORITY_NO_POWER":
                priorityCode = LocationRequest.PRIORITY_NO_POWER;
                break;
        }
        return priorityCode;
    }

    public long getMaxWait() { return maxWait; }

    public long getSmallestDisplacement() { return smallestDisplacement; }

    /**
     * Same mapping for powerPriority, but defaulting to PRIORITY_NO_POWER; the name
     * PRIORITY_NO_POWER has no case of its own and gets that default, as does any unknown name.
     */
    public int getFallbackPriorityCode() {
        int priorityCode = LocationRequest.PRIORITY_NO_POWER;
        switch(powerPriority) {
            case "PRIORITY_HIGH_ACCURACY":
                priorityCode = LocationRequest.PRIORITY_HIGH_ACCURACY;
                break;
            case "PRIORITY_BALANCED_POWER_ACCURACY":
                priorityCode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                break;
            case "PRIORITY_LOW_POWER":
                priorityCode = LocationRequest.PRIORITY_LOW_POWER;
                break;
        }
        return priorityCode;
    }

    public boolean isBeaconEnabled() {
        return beaconEnabled;
    }

    /**
     * 600,000 ms is ten minutes and 86,400,000 ms is one day.
     */
    private static long cacheTimeout = 600000;
    private static long dataRetention = 86400000;

    /**
     * Created lazily by getStoredLong or storeLong with the first Context passed in; later calls
     * reuse it and ignore their Context.
     */
    private LastOfferCache store;
    /**
     * Reads through the cache under an int key; the Context matters only on the first call.
     */
    public long getStoredLong(Context ctx, int key) {
        if (store==null) { store = new LastOfferCache(ctx); }
        return store.getLastOffer(key);
    }

    public long getReportInterval() { return reportInterval; }

    public long getUploadInterval() { return uploadInterval; }

    public long getSessionTimeout() { return sessionTimeout; }

    public long getRetryDelay() { return retryDelay; }

    public long getMaxRetries() { return maxRetries; }

    public long getStaleLimit() { return staleLimit; }

    public long getBatchSize() { return batchSize; }

    public long getMinUpdateCount() { return minUpdateCount; }

    public long getQueueLimit() { return queueLimit; }

    public long getPollInterval() { return pollInterval; }

    public long getMaxEventsPerDay() { return maxEventsPerDay; }

    public long getEnterRssi() { return enterRssi; }

    public long getExitRssi() { return exitRssi; }

    public long getCacheTimeout() { return cacheTimeout; }

    /**
     * Writes under the same int keys that getStoredLong reads.
     */
    public void storeLong(Context ctx, int key, long value) {
        if (store==null) { store = new LastOfferCache(ctx); }
        store.setLastOffer(key, value);
    }

    public long getScanInterval() { return scanInterval; }

    public long getBleScanTimeout() {return bleScanTimeout; }

    /**
     * Returns "0" when building the ObjectPersist or reading throws, including a stored object
     * that is not a String (ClassCastException); if readObject returns null, null is returned.
     */
    public String readString(Context ctx, String key) {
        String tmp = "0";
        try {
            ObjectPersist objectPersist = new ObjectPersist(ctx);
            tmp = (String) objectPersist.readObject(key);
        } catch (Exception e) {
            if (ProximitySettings.debugLogging) { Log.i("ProximitySDK", "readString failed. "+key+" "+e.getMessage());}
        }
        return tmp;
    }

    /**
     * Reads versionName from PackageManager for this app's own package; on NameNotFoundException
     * it prints the stack trace and returns the empty string.
     */
    public String getAppVersion(Context ctx) {
        String versionName = "";
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    /**
     * Picks one Event from a raw List by highest getSatisfiedValue, breaking ties by last shown
     * time; elements must be Event, and an empty list, or one where every value is negative,
     * returns null.
     */
    public Event pickBestEvent(Context ctx, List events) {
        Event bestEvent = null;
        long bestEventTime = -1;
        int satisfiedValue;
        long shownTime;
        // Starting at -1 means only events with a satisfied value of 0 or more can ever be chosen.
        int evtVal = -1;
        for (Iterator itr = events.iterator(); itr.hasNext();) {
            Event evt = (Event) itr.next();
            if ( (satisfiedValue = evt.getSatisfiedValue(ctx)) > evtVal) {
                bestEvent = evt;
                evtVal = satisfiedValue;
                bestEventTime = evt.getLastShownTime(ctx);
            } else if ( (satisfiedValue == evtVal) && (satisfiedValue >= 0) ) {
                // If same value and both have been shown, only change the best event
                // if this one was shown longer ago
                shownTime = evt.getLastShownTime(ctx);
                // Example with equal values: A shown at 500 is best, B shown at 300 replaces it as
                // older, C never shown (time 0) then replaces B, and D also never shown leaves C,
                // because bestEventTime is now 0 and neither branch applies.
                if (shownTime > 0 && bestEventTime > 0) {
                    if (shownTime < bestEventTime) {
                        bestEvent = evt; evtVal = satisfiedValue; bestEventTime = shownTime;
                    }
                }
                // If same value but have never been shown, then choose the not shown one
                else if (bestEventTime > 0) {
                    bestEvent = evt; evtVal = satisfiedValue; bestEventTime = shownTime;
                }
            }
        }
        return bestEvent;
    }

    /**
     * Returns null both for a fence with no entry and for one whose timer was cancelled by
     * cancelExitTimer, which keeps the key with a null value.
     */
    public Timer getExitTimer(int fenceId) {
        synchronized(timerLock) {
            return (Timer) exitTimers.get(fenceId);
        }
    }

    /**
     * Writes through a fresh ObjectPersist on each call; a failure is swallowed and logged only
     * when debugLogging is set.
     */
    public void writeString(Context ctx, String key, String value) {
        try {
            ObjectPersist objectPersist = new ObjectPersist(ctx);
            objectPersist.writeObject(key, value);
        } catch (Exception e) {
            if (ProximitySettings.debugLogging) { Log.i("ProximitySDK", "writeString failed. " + key + " " + e.getMessage());}
        }
    }

    /**
     * Static lock taken by every exitTimers method below.
     */
    private static final Object timerLock = new Object();
    /**
     * Raw maps: serverTags from name to ServerTag, exitTimers from Integer fence id to
     * java.util.Timer.
     */
    private HashMap serverTags = new HashMap();
    private HashMap exitTimers = new HashMap();

    /*************************************************
     * CONFIGURATION METHODS
     *************************************************/

    public void setSmoothingFactor(Double sf) {
        this.smoothingFactor = sf;
    }

    /**
     * Cancels any timer already stored under the id before replacing it, so at most one live timer
     * per fence stays tracked.
     */
    public void putExitTimer(Integer id, Timer timer) {
        synchronized(timerLock) {
            Timer oldTimer = (Timer)exitTimers.get(id);
            if (oldTimer!=null) { oldTimer.cancel(); }
            exitTimers.put(id, timer);
        }
    }

    public void setClientId(String clientId) {
        ProximityConfig.clientId = clientId;
    }

    /**
     * Puts by name; a second call with the same name replaces the earlier tag.
     */
    public void putServerTag(String name, ServerTag serverTag) {
        serverTags.put(name, serverTag);
    }

    /**
     * Cancels each non-null timer, logging the fence id when debugLogging is on, and removes the
     * entry through the iterator so the map can change while it is walked; the map ends empty.
     */
    public void cancelAllExitTimers() {
        synchronized(timerLock) {
            for (Iterator itr = exitTimers.entrySet().iterator(); itr.hasNext();) {
                Map.Entry pairs = (Map.Entry) itr.next();
                Integer key = (Integer) pairs.getKey();
                Timer t = (Timer) pairs.getValue();
                if (t != null) {
                    if (debugLogging) { Log.i("ProximitySDK", "Cancelling exit timer for " + key); }
                    t.cancel();
                }
                itr.remove();
            }
            exitTimers.clear();
        }
    }

    /**
     * Cancels the timer and nulls out the entry but keeps the key; a fence with no timer is left
     * untouched.
     */
    public void cancelExitTimer(int fenceId) {
        synchronized(timerLock) {
            Timer t = (Timer) exitTimers.get(fenceId);
            if (t != null) {
                t.cancel();
                exitTimers.put(fenceId, (Timer)null);
            }
        }
    }

    /**
     * this.debugLogging writes the static field, so the flag changes for the whole process.
     */
    public void setDebugLogging(Boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void setMaxDistance(Double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setDataRetention(Long dataRetention) {
        this.dataRetention = dataRetention;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setLocationEnabled(Boolean locationEnabled) {
        ProximityConfig.locationEnabled = locationEnabled;
    }

    public void setDistanceLimit(Double distanceLimit) {
        this.distanceLimit = distanceLimit;
    }

    public void setEnterRssi(Long enterRssi) {
        this.enterRssi = enterRssi;
    }

    public void setServerHost(String serverHost) {
        ProximityConfig.serverHost = serverHost;
    }

    /**
     * initialized belongs to the instance and changes only through setInitialized.
     */
    private boolean initialized = false;

    public void setInitialized(Boolean initialized) {
        this.initialized = initialized;
    }

    public void setSignalThreshold(Double signalThreshold) {
        this.signalThreshold = signalThreshold;
    }

    public void setExitRssi(Long exitRssi) {
        this.exitRssi = exitRssi;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isInitialized() { return this.initialized; }

    public void setCloudEnabled(Boolean cloudEnabled) {
        this.cloudEnabled = cloudEnabled;
    }

    public void setBleScanTimeout(Long bleScanTimeout) {
        this.bleScanTimeout = bleScanTimeout;
    }

    /**
     * Returns null for an unknown tag name.
     */
    public ServerTag getServerTag(String tagName) {
        return (ServerTag)serverTags.get(tagName);
    }

    public long getDataRetention() { return dataRetention; }

    public void setMaxEventsPerDay(Long maxEventsPerDay) {
        this.maxEventsPerDay = maxEventsPerDay;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setBleScanEnabled(Boolean enabled) {
        this.bleScanEnabled = enabled;
    }

    public void setMaxReadings(Long maxReadings) {
        this.maxReadings = maxReadings;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBeaconEnabled(Boolean beaconEnabled) {
        this.beaconEnabled = beaconEnabled;
    }

    public void setDayMillis(Long dayMillis) {
        this.dayMillis = dayMillis;
    }

    public void setLocationTimeout(Long interval) {
        this.locationTimeout = interval;
    }

    public void setManagerHost(String serverHost) {
        ProximityConfig.managerHost = serverHost;
    }

    public void setRetryDelay(Long retryDelay) {
        this.retryDelay = retryDelay;
    }

    public void setManagerName(String manager) {
        ProximityConfig.managerName = manager;
    }

    public long getMaxReadings() {
        return maxReadings;
    }

    public void setMaxRetries(Long maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setDomain(String domain) {
        ProximityConfig.domain = domain;
    }

    public long getDayMillis() {
        return dayMillis;
    }

    public void setReportInterval(Long reportInterval) {
        this.reportInterval = reportInterval;
    }

    public void setManagerUrl(String managerUrl) {
        ProximityConfig.managerUrl = managerUrl;
    }

    public long getLocationTimeout() {
        return locationTimeout;
    }

    public void setSessionTimeout(Long sessionTimout) {
        this.sessionTimeout = sessionTimout;
    }

    public void setManagerBaseUrl(String managerBaseUrl) {
        ProximityConfig.managerBaseUrl = managerBaseUrl;
    }

    public void setUploadInterval(Long uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public void setManagerApiUrl(String managerApiUrl) {
        ProximityConfig.managerApiUrl = managerApiUrl;
    }

    public void setStaleLimit(Long staleLimit) {
        this.staleLimit = staleLimit;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setBatchSize(Long batchSize) {
        this.batchSize = batchSize;
    }

    public void setPowerPriority(String powerPriority) {
        this.powerPriority = powerPriority;
    }

    public void setMinUpdateCount(Long updateCount) {
        this.minUpdateCount = updateCount;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setQueueLimit(Long queueLimit) {
        this.queueLimit = queueLimit;
    }

    public void setPollInterval(Long pollInterval) {
        this.pollInterval = pollInterval;
    }

    public void setCacheTimeout(Long cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public void setScanInterval(Long scanInterval) {
        this.scanInterval = scanInterval;
    }

    public void setConnectTimeout(Long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setRequestRetries(Long requestRetries) {
        this.requestRetries = requestRetries;
    }

    public void setSampleSize(Long sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setMinSamples(Long minSamples) {
        this.minSamples = minSamples;
    }

    public void setMaxSamples(Long maxSamples) {
        this.maxSamples = maxSamples;
    }
}
