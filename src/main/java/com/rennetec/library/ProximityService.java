/*
 * Runs an Android background service that combines Google location services, BLE beacon scanning,
 * wifi scanning and NFC NDEF intents to track entering, dwelling, hovering near and leaving
 * monitored places. onCreate loads configuration and checks credentials, then registers the
 * receivers and starts the monitor, tracking and data runners on their own threads. onStartCommand
 * refreshes wifi, Bluetooth and user attributes each time the service is started. startMonitoring
 * connects the GoogleApiClient, and onConnected then starts location updates and schedules
 * geofence, region and data work on the static handlers. Scan results enter through
 * handleBeaconScan, and stopMonitoring and onDestroy unwind everything, closing open visits before
 * the cached lists are emptied.
 */
package com.rennetec.library;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PatternMatcher;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Background service that runs the proximity monitoring (geofences, beacons and wifi).
 */
public class ProximityService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static handlers shared by everything in the process. onConnected posts regionRunnable and
     * locationRunnable on two of them, and stopMonitoring removes its runnables from all of them.
     */
    protected static Handler geofenceHandler = new Handler();
    static Handler regionHandler = new Handler();
    protected static Handler wifiHandler = new Handler();
    static Handler locationHandler = new Handler();
    protected static Handler dataHandler = new Handler();
    /**
     * Set in onCreate and read through getInstance(), so it stays null until the first onCreate
     * has run.
     */
    private static ProximityService instance;
    private static Thread monitorThread;
    Context context;
    /**
     * Start id of the latest onStartCommand that got past the initialization check. onUnbind hands
     * it to stopSelf(int), and it is -1 before any such start.
     */
    int lastStartId = -1;
    long lastRunTime = 0;
    /**
     * Becomes true only as the last step of a successful onCreate, after the credentials check.
     * While it is false, onStartCommand returns at once with START_NOT_STICKY.
     */
    private boolean initialized = false;
    private IBinder binder = null;
    /**
     * Set when connect() is requested, and cleared at the start of each startMonitoring and
     * stopMonitoring call and on a failed connection.
     */
    private boolean connecting = false;
    /**
     * Set to true in checkBluetoothFeature when the device reports BLE, and never set back to
     * false. updateBleScanState starts scanning only when it is true.
     */
    private boolean bleSupported = false;
    int bluetoothPermission;
    int wifiStatePermission;
    int changeWifiPermission;
    /**
     * Restarted just before a timestamp is needed, so getStartTime() acts as the current time for
     * beacon and score timestamps.
     */
    Stopwatch timeSource = createTimeSource();


    BluetoothAdapter bluetoothAdapter;
    BluetoothLeScanner leScanner;
    BleScanCallback scanCallback;
    BleScanControl bleScanControl;
    WifiManager wifiManager;
    protected GoogleApiClient googleApiClient = null;
    protected LocationRequest primaryRequest;
    protected LocationRequest secondaryRequest;

    /**
     * Shared settings singleton. Its getMaxRetries() value is written into each sighted beacon's
     * transition state.
     */
    ProximitySettings globalData = ProximitySettings.getInstance();
    protected Runnable geofenceRunnable = new TriggerGeofenceRunnable(this);
    protected Runnable locationRunnable = new TriggerLocationUpdateRunnable(this);
    protected Runnable stopLocationRunnable = new StopLocationUpdateRunnable(this);
    Runnable regionRunnable = new TriggerMonitoredRegionRunnable(this);
    private Runnable legacyScanRunnable;
    private Runnable scanStopRunnable;
    private Runnable scanRestartRunnable;
    private static Thread trackingThread;
    protected TrackingRunner trackingRunner;
    private AppFetchTask appDataRunner;
    MonitorControlRunner monitorRunner;
    LocationMonitor locationMonitor;

    BluetoothAdapter.LeScanCallback leScanCallback;
    int bluetoothScanState = 0;
    int wifiScanState = 0;
    int wifiConnectionState = 0;
    long lastScanResultTime = 0;
    PermissionListener permissionListener;

    // Receives the answer to a location permission request
    interface PermissionListener {
        void onPermissionResult(String result);
    }
    private BroadcastReceiver nfcReceiver;
    private BroadcastReceiver intentReceiver;

    /**
     * Builds the binder, the three scan runnables, the legacy LE scan callback and both broadcast
     * receivers, each holding a reference to this service so it can call back into it. onCreate
     * registers the receivers later.
     */
    public ProximityService() {
        binder = new ServiceBinder(this);
        legacyScanRunnable = new LegacyScanTask(this);
        scanStopRunnable = new ScanStopTask(this);
        scanRestartRunnable = new ScanRestartTask(this);
        leScanCallback = new BleScanCallback(this);
        nfcReceiver = new NfcReceiver(this);
        intentReceiver = new ProximityReceiver(this);
    }

    /**
     * Stops whichever scan API is in use. From Lollipop on, the LE scanner is stopped with
     * scanCallback and both fields are nulled, so a second call does nothing. On older releases
     * the legacy stopLeScan is called with leScanCallback once an adapter exists.
     */
    final void stopBleScan() {
        //stop scanner
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null)  {
                leScanner.stopScan(scanCallback);
                leScanner = null;
                scanCallback = null;
            }
        } else {
            // initBluetoothAdapter only obtains an adapter from API 18 on, so on older releases
            // the adapter stays null and no stop call is made.
            if (bluetoothAdapter == null) {
                initBluetoothAdapter();
            }
            if (bluetoothAdapter != null)
                bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Builds a new LocationHelper2 on every call and returns its last known location.
     * handleBeaconScan checks the result for null before copying any coordinates.
     */
    final Location currentLocation() {
        return new LocationHelper2(context).getLastLocation();
    }

    /**
     * Asks DeviceStatus whether a usable connection exists, passing the configured sample size.
     * Both publish methods and updateBleScanState gate their work on this result.
     */
    private boolean isNetworkAvailable() {
        return new DeviceStatus(context, (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).hasUsableConnection(globalData.getSampleSize());
    }

    /**
     * True when either the fence list or the wifi network list reports status 2. publishBeacon,
     * publishWifiReading and updateBleScanState require it.
     */
    private boolean hasActiveScanTargets() {
        return FenceList.getInstance(context).getStatus() == 2 ||
                WifiNetworkList.getInstance(context).getNetworkStatus() == 2;
    }

    /**
     * Creates the client on first use. Because connecting is cleared just before the test,
     * connect() is requested whenever the client is not connected, or is connected but not in the
     * middle of connecting. Location updates and scheduling begin only later, in onConnected.
     */
    final void startMonitoring() {

        connecting = false;
        ensureGoogleApiClient();
        if (googleApiClient.isConnected() == false || (googleApiClient.isConnecting() == false && connecting == false)) {
            connecting = true;
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "startProximityMonitoring: attempting to connect to google api");
            }
            googleApiClient.connect();
        }
    }

    /**
     * Tears monitoring down in a fixed order. Open visits are closed first, while the fence,
     * beacon and wifi lists still hold their active ids. Next come exit timers and posted
     * runnables, then location updates, fences and the client connection. The lists are cleared
     * only at the very end.
     */
    final void stopMonitoring() {
        connecting = false;
        closeOpenVisits();

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "stopProximityMonitoring: globalData.cancelAllFenceTimers()");
        }
        globalData.cancelAllExitTimers();

        if (geofenceHandler != null) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mGeoFenceUpdateHandler.removeCallbacks(mTriggerGeofenceLoad)");
            }
            geofenceHandler.removeCallbacks(new GeofenceServerRunner(context).retryRunnable);
        }

        if (regionHandler != null) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mRegionMonitorHandler.removeCallbacks(mTriggerMonitoredRegionLogging)");
            }
            regionHandler.removeCallbacks(regionRunnable);
        }

        if (wifiHandler != null) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mWifiHandler.removeCallbacks(triggerApplicationDataLoad)");
            }
            wifiHandler.removeCallbacks(new ApplicationDataLoader(context).loadTask);
        }

        if (locationHandler != null) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mStopTriggerLocationUpdate)");
            }
            // Both the stop runnable and the trigger runnable are removed, so neither fires once
            // teardown is under way.
            locationHandler.removeCallbacks(stopLocationRunnable);
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mLocationUpdateHandler.removeCallbacks(mTriggerLocationUpdate)");
            }
            locationHandler.removeCallbacks(locationRunnable);
        }

        if (locationMonitor != null) {
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mLocationManager.removeUpdates(mLocationListener)");
            }
            // Runs the stop runnable directly on the calling thread instead of posting it, and
            // only then removes the monitor's location updates.
            stopLocationRunnable.run();
            LocationUpdates.stopUpdates(context, locationMonitor);
        }

        // Fences are removed and the client is disconnected only when the client is connected. A
        // client that is still connecting is left as it is.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                if (ProximitySettings.debugLogging) {
                    Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
                }
                new GeofenceServerRunner(context).removeAllFences();

                if (ProximitySettings.debugLogging) {
                    Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: mGoogleApiClient.disconnect()");
                }
                googleApiClient.disconnect();
            }
        }

        clearCachedLists();
    }

    /**
     * Closes geofence visits through a new GeofenceHandler, then closes beacon and wifi visits,
     * which go through the tracking runner with exit triggers.
     */
    private void closeOpenVisits() {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: closeVisits()");
        }
        new GeofenceHandler(context, ProximitySettings.getInstance()).closeVisits();

        closeBeaconVisits();
        closeWifiVisits();
    }

    /**
     * Reports an swBleExit transition, with the current location, for each beacon id in the active
     * list. A null array ends the loop at once, and an id with no matching beacon is skipped. A
     * JSONException on one entry is logged, and the loop moves on to the next index. It reaches
     * the tracking runner through getInstance(), so onCreate must already have started it.
     */
    private void closeBeaconVisits() {
        JSONArray activeIds = BeaconList.getInstance(context).getActiveBeaconIds();
        for (int i = 0; activeIds != null && i < activeIds.length(); i++) {
            Beacon b = null;
            try {
                b = BeaconList.getInstance(context).findBeaconById(activeIds.getInt(i));
                if (b != null) {
                    if (ProximitySettings.debugLogging) {
                        Logger.logInfo(context, "ProximitySDK", "closeVisits: Closing visit for beacon: " + b.getId() + " visit: " + b.getVisitID());
                    }
                    getInstance().trackingRunner.onTransitionWithLocation(context, currentLocation(), b, TriggerType.swBleExit);
                }
            } catch (JSONException e) {
                Logger.logError(context, "ProximitySDK", "closeBLEVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Mirrors closeBeaconVisits for the visible wifi networks. Each network found by id gets an
     * swWifiExit transition, and ids that are missing or unreadable are skipped.
     */
    private void closeWifiVisits() {
        JSONArray activeIds = WifiNetworkList.getInstance(context).getVisibleNetworkIds();
        for (int i = 0; activeIds != null && i < activeIds.length(); i++) {
            WifiNetwork w = null;
            try {
                w = WifiNetworkList.getInstance(context).getNetworkById(activeIds.getInt(i));
                if (w != null) {
                    if (ProximitySettings.debugLogging) {
                        Logger.logInfo(context, "ProximitySDK", "closeVisits: Closing visit for wifi: " + w.getId() + " visit: " + w.getVisitID());
                    }
                    getInstance().trackingRunner.onTransitionWithLocation(context, currentLocation(), w, TriggerType.swWifiExit);
                }
            } catch (JSONException e) {
                Logger.logError(context, "ProximitySDK", "closeWifiVisits: failed to get value from enteredList: " + e.getMessage());
            }
        }
    }

    /**
     * Empties the fence, beacon and wifi network singletons. stopMonitoring calls it only after
     * the visit-closing loops have read their ids from these lists.
     */
    final void clearCachedLists() {
        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: FenceList.getInstance(context).clearItems()");
        }
        FenceList.getInstance(context).clearItems();

        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: BeaconList.getInstance(context).clearItems()");
        }
        BeaconList.getInstance(context).clearItems();

        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "stopProximityMonitoring: globalData.getWifiNetworks().clear()");
        }
        WifiNetworkList.getInstance(context).clear();
    }

    /**
     * Returns the ServiceBinder built in the constructor; the intent is not inspected.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * stopSelf(lastStartId) stops the service only when lastStartId is still the most recent start
     * id, so a newer startService keeps it alive. Returning true asks the system to call onRebind
     * on later binds.
     */
    @Override
    public boolean onUnbind(Intent i) {
        stopSelf(lastStartId);
        return true;
    }

    /**
     * A service whose onCreate stopped at the credentials check returns START_NOT_STICKY, so the
     * system does not recreate it after it is killed. Otherwise every start reloads user
     * attributes, fetches the wifi manager and Bluetooth adapter and requests a wifi scan. It then
     * records BLE support and passes the intent on. START_STICKY lets the system restart the
     * service with a null intent, which handleIntent skips.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "onStartCommand-start");
        }

        if (initialized == false) {
            return START_NOT_STICKY;
        }

        lastStartId = startId;

        // Ensure Monitoring
        loadUserAttributes();
        // The wifi manager must be fetched before startWifiStateScan, which does not scan while it
        // is null.
        initWifiManager();
        initBluetoothAdapter();
        startWifiStateScan();

        checkBluetoothFeature();

        handleIntent(intent);

        if (ProximitySettings.debugLogging) {
            Logger.logInfo(context, "ProximitySDK", "onStartCommand-exit");
        }

        return START_STICKY;
    }

    /**
     * Returns the instance stored by the most recent onCreate, or null if none has run.
     */
    protected static ProximityService getInstance() {
        return instance;
    }

    /**
     * Calls stopMonitoring first, so visits are closed while the tracking runner and lists still
     * exist. It then drops the beacon and wifi scan caches, disables BLE scanning, interrupts the
     * tracking and monitor threads and stops the data runner.
     */
    @Override
    public void onDestroy() {

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "onDestroy");
        }

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "onDestroy: stopProximityMonitoring()");
        }
        stopMonitoring();

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "onDestroy: SWBeaconScanCache.setInstance(null)");
        }

        BeaconScanLog.setInstance(null);
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "onDestroy: SWWifiScanCache.setInstance(null)");
        }
        WifiScanCache.setInstance(null);

        if (bleScanControl != null) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: mBLEScanControl.disable()");
            }
            bleScanControl.disableScanning();
        }

        if (trackingThread != null) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: mTrackingRunnerThread.interrupt()");
            }
            trackingThread.interrupt();
        }

        if (monitorThread != null) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: mMonitorControlRunnerThread.interrupt()");
            }
            monitorThread.interrupt();
        }

        if (appDataRunner != null) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: mApplicationDataRunner.stop()");
            }
            appDataRunner.stop();
        }

        // Each unregister has its own try block because unregisterReceiver throws for a receiver
        // that was never registered, which happens when onCreate returned at the credentials
        // check. One failure therefore skips neither the other unregister nor super.onDestroy.
        try {
            unregisterReceiver(intentReceiver);
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver)");
            }
        } catch (Exception ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mIntentReceiver) failed: " + ex.getMessage());
            }
        }

        try {
            unregisterReceiver(nfcReceiver);
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver)");
            }
        } catch (Exception ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onDestroy: unregisterReceiver(mNfcIntentReceiver) failed: " + ex.getMessage());
            }
        }

        super.onDestroy();
    }

    /**
     * Handles one BLE sighting. Records that parse to null are ignored. A known beacon that is
     * registering only gets its rssi, last-seen time and transition state refreshed. A known
     * registered beacon also gets location and timestamps, then steps through its state switch. A
     * known beacon that still needs registration, or an unknown one, is saved and then either
     * registered on a new thread, if bleScanControl allows it, or stamped with an ignored time.
     */
    void handleBeaconScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        ProximitySettings data = ProximitySettings.getInstance();

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "BeaconScan: scanned device " + device.getAddress()
                    + " RSSI = " + String.valueOf(rssi) + " Scanrecord " + Arrays.toString(scanRecord));

            Log.i("ProximitySDK", "BeaconScan: name =" + device.getName() + " Type = " + device.getType() + " toString " + device.toString());
        }

        BeaconAdvertisement advert = parseAdvertisement(scanRecord);

        if (advert != null) {
            Beacon beacon = BeaconList.getInstance(context).findBeaconByUuid(advert.uuid, advert.major, advert.minor);
            // Restarting here makes getStartTime() the sighting time for the setters below.
            timeSource.restart();

            if (beacon != null) {
                // beacon is in list
                if (beacon.isRegistering()) {
                    beacon.setRssi(rssi);
                    beacon.setLastSeenTime(timeSource.getStartTime());
                    // Every sighting stores getMaxRetries() as the transition state. State 1 tests
                    // it for a value above zero, and a dwell sets it to 2.
                    beacon.setTransitionState(data.getMaxRetries());
                    BeaconList.getInstance(context).updateBeacon(beacon);
                } else {
                    if (!beacon.needsRegistration()) {

                        timeSource.restart();
                        beacon.setLastSeenTime(timeSource.getStartTime());
                        beacon.setTransitionState(data.getMaxRetries());
                        beacon.setRssi(rssi);

                        // attach the current location to the beacon
                        Location location = currentLocation();
                        // Location fields are copied only when a last location exists. Altitude,
                        // speed and bearing are copied only when the fix carries them, and
                        // otherwise the beacon keeps whatever values it already had.
                        if (location != null) {
                            beacon.setLatitude(location.getLatitude());
                            beacon.setLongitude(location.getLongitude());
                            beacon.setLocationTime(location.getTime());
                            beacon.setAccuracy(location.getAccuracy());
                            if (location.hasAltitude()) {
                                beacon.setAltitude(location.getAltitude());
                            }
                            if (location.hasSpeed()) {
                                beacon.setSpeed(location.getSpeed());
                            }
                            if (location.hasBearing()) {
                                beacon.setBearing(location.getBearing());
                            }
                        }

                        beacon.setLastUpdateTime(timeSource.getStartTime());

                        // State 0 stamps the enter time and resets the beacon. State 1 checks for
                        // a dwell, and state 3 produces an enter. Any other state only gets the
                        // timestamps above before the beacon is saved.
                        switch (beacon.getState()) {
                            case 0:
                                beacon.setEnterTime(timeSource.getStartTime());
                                beacon.reset();
                                break;
                            case 1:
                                if (beacon.getTransitionState() > 0) {
                                    // dwell once the configured dwell time has passed since entering
                                    if ((timeSource.getStartTime() - beacon.getEnterTime()) > (beacon.getDwellTime() * 1000L)) {
                                        Event event = beacon.createEvent(context, EventType.DWELL_EVENT);
                                        beacon.setTransitionState(2);
                                        // A null event skips the notification and the marking, but
                                        // the dwell transition is still reported to the tracking
                                        // runner below.
                                        if (event != null) {
                                            NotificationSender eventStore = getEventStore(context);
                                            eventStore.sendBeaconNotification(2, beacon, event);
                                            event.markShown(context, timeSource.getStartTime());
                                            beacon.shouldTrigger(EventType.DWELL_EVENT, event);
                                        }
                                        trackingRunner.onTransition(context, beacon, TriggerType.swBleDwell);
                                    }
                                }
                                break;
                            case 3:
                                // enter when the beacon was outside
                                Event event = beacon.createEvent(context, EventType.ENTER_EVENT);
                                beacon.setTransitionState(1);
                                timeSource.restart();
                                beacon.setEnterTime(timeSource.getStartTime());
                                beacon.reset();
                                // Resetting the score on entry means hover tracking in
                                // handleRssiUpdate starts over from 0 for the new visit.
                                beacon.setScore(0);
                                if (event != null) {
                                    NotificationSender eventStore = getEventStore(context);
                                    eventStore.sendBeaconNotification(1, beacon, event);
                                    timeSource.restart();
                                    event.markShown(context, timeSource.getStartTime());
                                    beacon.shouldTrigger(EventType.ENTER_EVENT, event);
                                }
                                trackingRunner.onTransition(context, beacon, TriggerType.swBleEnter);
                                break;
                        }

                        // Saved after the switch so state changes and timestamps persist, then
                        // added to the scan log for active visits.
                        BeaconList.getInstance(context).updateBeacon(beacon);
                        publishBeacon(beacon);

                    } else {
                        // Registration is still needed: the sighting data is refreshed and saved
                        // before bleScanControl decides between registering and ignoring the
                        // beacon.
                        beacon.setRssi(rssi);
                        beacon.setLastSeenTime(timeSource.getStartTime());
                        beacon.setTransitionState(data.getMaxRetries());
                        BeaconList.getInstance(context).updateBeacon(beacon);

                        if (bleScanControl.isAllowedBeacon(beacon)) {
                            beacon.setRegistering(true);
                            // Registration runs on its own unjoined thread, and the registering
                            // flag makes later sightings take the short path above until that flag
                            // is cleared.
                            BeaconRegistrationTask brt = new BeaconRegistrationTask(this, beacon);
                            Thread t = new Thread(brt);
                            t.start();
                        } else {
                            if (ProximitySettings.debugLogging) {
                                Log.i("ProximitySDK", "Existing beacon found but not in uuid list. " + beacon.getUuid());
                            }
                            beacon.setIgnoredTime(timeSource.getStartTime());
                            BeaconList.getInstance(context).updateBeacon(beacon);
                        }
                    }
                }
            } else {
                // new beacon
                Beacon newBeacon = new Beacon(advert.uuid, advert.major, advert.minor, device.getName(), advert.txPower);
                newBeacon.setRssi(rssi);
                newBeacon.setLastSeenTime(timeSource.getStartTime());
                newBeacon.setTransitionState(data.getMaxRetries());
                newBeacon.setScanRecord(scanRecord);
                newBeacon.setAddress(device.getAddress());

                Location location = currentLocation();
                if (location != null) {
                    newBeacon.setLatitude(location.getLatitude());
                    newBeacon.setLongitude(location.getLongitude());
                    if (location.hasAltitude()) {
                        newBeacon.setAltitude(location.getAltitude());
                    }
                    if (location.hasSpeed()) {
                        newBeacon.setSpeed(location.getSpeed());
                    }
                    if (location.hasBearing()) {
                        newBeacon.setBearing(location.getBearing());
                    }
                    newBeacon.setLocationTime(location.getTime());
                    newBeacon.setAccuracy(location.getAccuracy());
                }

                newBeacon.setLastUpdateTime(timeSource.getStartTime());
                // Saved before the allow check, so the beacon is in the list whether it ends up
                // registering or ignored.
                BeaconList.getInstance(context).saveBeacon(newBeacon);

                if (bleScanControl.isAllowedBeacon(newBeacon)) {
                    newBeacon.setRegistering(true);
                    BeaconRegistrationTask brt = new BeaconRegistrationTask(this, newBeacon);
                    Thread t = new Thread(brt);
                    t.start();
                } else {
                    if (ProximitySettings.debugLogging) {
                        Log.i("ProximitySDK", "New Beacon found but not in uuid list. " + newBeacon.getUuid());
                    }
                    newBeacon.setIgnoredTime(timeSource.getStartTime());
                    BeaconList.getInstance(context).updateBeacon(newBeacon);
                }
            }

            // Only a beacon that was already in the list before this sighting feeds the rssi
            // update, so a beacon created in this call waits for its next sighting.
            if (beacon != null) {
                handleRssiUpdate(context, rssi, advert, beacon);
            }
        }
    }

    /**
     * Moves a beacon's score forward on a strong reading. At 0, markBeaconOutside sets it to 1 and
     * stamps the score time. At 1, once more than getHoverTime() has passed since that stamp,
     * onBeaconHover sets it to 2. At 2 nothing happens until a weak reading resets it. For
     * example, with a hover time of 5000 and a score time of 10000, a reading at 15001 gives 5001
     * and fires.
     */
    private void updateBeaconState(Context context, int rssi, Beacon beacon) {
        if (beacon.getScore() == 1) {

            timeSource.restart();
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "handleInsideHoverRange now = " + timeSource.getStartTime());
                Log.i("ProximitySDK", "handleInsideHoverRange start = " + beacon.getScoreTime());
                Log.i("ProximitySDK", "handleInsideHoverRange diff = " + (timeSource.getStartTime() - beacon.getScoreTime()));
                Log.i("ProximitySDK", "handleInsideHoverRange hovertime = " + beacon.getHoverTime());
                Log.i("ProximitySDK", "handleInsideHoverRange rssi = " + rssi);
            }

            if ((timeSource.getStartTime()) - (beacon.getScoreTime()) > beacon.getHoverTime()) {
                onBeaconHover(context, rssi, beacon);
            }
        } else if (beacon.getScore() == 0) {
            markBeaconOutside(beacon);
        }
    }

    /**
     * Stores the version key under "sw_ver". A failure is only logged, and only in debug mode, so
     * the next check sees the old value again.
     */
    private void writeVersion(Context context, String version) {
        try {
            new ObjectPersist(context).writeObject("sw_ver", version);
        } catch (Exception ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "WriteVersion failed. " + ex.getMessage());
            }
        }
    }

    /**
     * Only intents with a non-null action reach GeofenceHandler, so the null intent of a sticky
     * restart is skipped.
     */
    private void handleIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            GeofenceHandler vc = new GeofenceHandler(context, ProximitySettings.getInstance());
            vc.handleGeofenceIntent(intent);
        }
    }

    /**
     * Adds the beacon to BeaconScanLog under every active fence visit id. Nothing is recorded
     * without active scan targets or a usable network, or when the visit id list is empty.
     */
    private void publishBeacon(Beacon beacon) {
        if (hasActiveScanTargets()) {
            if (isNetworkAvailable()) {
                ArrayList<String> visitIds = FenceList.getInstance(context).getActiveVisitIds();
                for (String visitId : visitIds) {
                    BeaconScanLog.getInstance().addBeacon(visitId, beacon);
                }
            }
        }
    }

    /**
     * Looks for a configured network whose SSID equals the WifiNetwork's network id wrapped in
     * double quotes, the form WifiConfiguration uses for text SSIDs and keys. A match gets its key
     * rewritten and is passed to updateNetwork. Without a match, a new configuration is built with
     * the PSK settings when getExitRssi() is 1 and the WEP settings otherwise, then added and
     * enabled.
     */
    void configureWifiNetwork(WifiNetwork wifiNetwork) {
        // load the list of configured networks
        int networkId = 0;
        boolean configuredNetworkFound = false;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // A null list from the wifi manager is treated as empty, so no match is found and a new
        // configuration is added.
        if (configuredNetworks == null) configuredNetworks = new ArrayList<>();
        WifiConfiguration configuredNetwork;
        for (WifiConfiguration wc : configuredNetworks) {
            // already in configured network list
            if (wc.SSID != null && wc.SSID.equals("\"" + wifiNetwork.getNetworkId() + "\"")) {
                wc.SSID = "\"" + wifiNetwork.getNetworkId() + "\"";
                wc.preSharedKey = "\"" + wifiNetwork.getMacAddress() + "\"";
                networkId = wifiManager.updateNetwork(wc);
                configuredNetworkFound = true;
            }
        }
        if (configuredNetworkFound == false) {
            // add as new config
            configuredNetwork = new WifiConfiguration();
            configuredNetwork.SSID = "\"" + wifiNetwork.getNetworkId() + "\"";
            String quotedPassphrase = "\"" + wifiNetwork.getMacAddress() + "\"";
            boolean result;
            if (wifiNetwork.getExitRssi() == 1) {
                // network secured with a pre-shared key
                configuredNetwork.preSharedKey = quotedPassphrase;
                configuredNetwork.status = WifiConfiguration.Status.ENABLED;
                configuredNetwork.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                configuredNetwork.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                configuredNetwork.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                configuredNetwork.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuredNetwork.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuredNetwork.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                networkId = wifiManager.addNetwork(configuredNetwork);
                if (ProximitySettings.debugLogging) {
                    Log.d("ProximitySDK", "add Network returned " + networkId);
                }
                result = wifiManager.enableNetwork(networkId, true);
                if (ProximitySettings.debugLogging) {
                    Log.d("ProximitySDK", "enableNetwork returned " + result);
                }
            } else {
                //WEP
                configuredNetwork.status = WifiConfiguration.Status.DISABLED;
                configuredNetwork.priority = 40;
                configuredNetwork.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuredNetwork.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                configuredNetwork.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                configuredNetwork.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                configuredNetwork.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                configuredNetwork.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                configuredNetwork.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                configuredNetwork.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                configuredNetwork.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                configuredNetwork.wepKeys[0] = quotedPassphrase;
                configuredNetwork.wepTxKeyIndex = 0;
                wifiManager.setWifiEnabled(true);
                networkId = wifiManager.addNetwork(configuredNetwork);
                if (ProximitySettings.debugLogging) {
                    Log.d("ProximitySDK", "add Network returned " + networkId);
                }
                result = wifiManager.saveConfiguration();
                if (ProximitySettings.debugLogging) {
                    Log.d("ProximitySDK", "saveConfiguration returned " + result);
                }
                result = wifiManager.enableNetwork(networkId, true);
                if (ProximitySettings.debugLogging) {
                    Log.d("ProximitySDK", "enableNetwork returned " + result);
                }
            }
        }
    }

    /**
     * Adds the wifi reading to WifiScanCache under every active fence visit id, gated on active
     * scan targets and a usable network in the same way as publishBeacon.
     */
    void publishWifiReading(BeaconReading reading) {
        if (hasActiveScanTargets()) {
            if (isNetworkAvailable()) {
                ArrayList<String> visitIds = FenceList.getInstance(context).getActiveVisitIds();
                for (String visitId : visitIds) {
                    WifiScanCache.getInstance().addAccessPoint(visitId, reading);
                }
            }
        }
    }

    /**
     * True only when rssi lies strictly between getEnterRssi() and getBleScanTimeout(); both
     * bounds are excluded.
     */
    boolean isWithinNearRange(int rssi) {
        return rssi > ProximitySettings.getInstance().getEnterRssi() && rssi < ProximitySettings.getInstance().getBleScanTimeout();
    }

    /**
     * Returns null for records that match neither byte check, and for records that pass the
     * isEddystone check but have a frame type other than 0.
     */
    private BeaconAdvertisement parseAdvertisement(byte[] scanRecord) {

        BeaconAdvertisement advertData = null;

        if (isIBeacon(scanRecord)) {

            StringBuilder sb1 = new StringBuilder();
            // Reads the 16 bytes at offsets 9 to 24 as two lowercase hex digits each, giving a
            // 32-character uuid. Negative bytes are masked into 0 to 255, so -1 becomes "ff".
            for (int j = 0; j < 16; j++) {
                int value = scanRecord[j + 9];
                if (value < 0) {
                    value = value & 0xFF;
                }
                sb1.append(String.format("%02x", value));
            }

            // %02x formats a byte as unsigned, so the bytes 0x01 and 0x02 give "0102", a major of
            // 258, and major and minor range from 0 to 65535. The byte at offset 29 stays signed
            // as txPower, for example -59.
            String major = String.format("%02x", scanRecord[25]) + String.format("%02x", scanRecord[26]);
            String minor = String.format("%02x", scanRecord[27]) + String.format("%02x", scanRecord[28]);
            int txPower = scanRecord[29];

            int major_value = Integer.parseInt(major, 16);
            int minor_value = Integer.parseInt(minor, 16);
            String uuid = sb1.toString();

            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "BeaconScan: uuid = " + uuid + " major = " + Integer.toString(major_value) +
                        " minor = " + Integer.toString(minor_value) + " rssi_1m = " + txPower);
            }

            if (uuid.length() == 32) {
                return new BeaconAdvertisement(uuid, major_value, minor_value, txPower);
            }
        } else if (isEddystone(scanRecord)) {
            // read frame type
            if (readFrameType(scanRecord) == 0) {
                BeaconAdvertisement result = parseEddystone(scanRecord);
                if (ProximitySettings.debugLogging) {
                    Log.i("ProximitySDK", "BeaconScan: EddyStone uuid = " + result.uuid + " major = " + Integer.toString(result.major) +
                            " minor = " + Integer.toString(result.minor) + " rssi_1m = " + result.txPower);
                }
                return result;
            }
        }
        return advertData;
    }

    /**
     * Fires the hover: the score becomes 2, so no further hover fires until resetBeaconState
     * brings it back to 0. A non-null event is sent with notification code 4 and marked shown. The
     * swBleHover transition is reported whether or not an event exists.
     */
    private void onBeaconHover(Context context, int rssi, Beacon beacon) {
        Event event = beacon.createEvent(context, EventType.HOVER_EVENT);

        beacon.setScore(2);
        timeSource.restart();
        beacon.setLastSeenTime(timeSource.getStartTime());

        if (event != null) {
            NotificationSender eventStore = getEventStore(context);
            eventStore.sendBeaconNotification(4,
                    beacon, event);
            event.markShown(context, timeSource.getStartTime());

            beacon.shouldTrigger(EventType.HOVER_EVENT, event);
        }

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "Hovering Triggered: " +
                    "RSSI = " + String.valueOf(rssi));
        }
        trackingRunner.onTransition(context, beacon, TriggerType.swBleHover);
    }

    /**
     * Moves the score from 0 to 1 and stamps the score time, which starts the hover timer checked
     * in updateBeaconState. The change is saved to the beacon list.
     */
    private void markBeaconOutside(Beacon beacon) {
        beacon.setScore(1);
        timeSource.restart();
        beacon.setScoreTime(timeSource.getStartTime());
        BeaconList.getInstance(context).updateBeacon(beacon);
    }

    /**
     * True only when rssi lies strictly between getExitRssi() and getBleScanTimeout().
     */
    boolean isWithinHoverRange(int rssi) {
        return rssi > ProximitySettings.getInstance().getExitRssi() && rssi < ProximitySettings.getInstance().getBleScanTimeout();
    }

    /**
     * Stores the permission string and the current milliseconds, joined by a colon, under
     * "sw_perm", and returns the split parts. For example, "p" at 12345 gives ["p", "12345"], and
     * a colon inside the permission string adds extra parts. A write failure returns {"", "0"},
     * the same default readPermissionString uses.
     */
    final String[] writePermissionString(Context context, String permissionString) {
        String value = permissionString + ":" + String.valueOf(System.currentTimeMillis());
        try {
            new ObjectPersist(context).writeObject("sw_perm", value);
            return value.split(":");
        } catch (Exception ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "writePermissoinString failed. " + ex.getMessage());
            }
        }
        return new String[]{"", "0"};
    }

    /**
     * Reads the byte at offset 11 and masks it into 0 to 255; parseAdvertisement accepts only 0.
     */
    private int readFrameType(byte[] scanRecord) {
        int frameType = scanRecord[11];
        frameType = frameType & 0xff;   // make unsigned
        return frameType;
    }

    /**
     * Returns "" when no readable version is stored. A ClassNotFoundException is treated as "not
     * yet set", and any other failure is logged in debug mode.
     */
    private String readVersion(Context context) {
        String result = "";
        try {
            ObjectPersist op = new ObjectPersist(context);
            result = (String) op.readObject("sw_ver");
        } catch (ClassNotFoundException ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "readVersion. Version not yet set");
            }
        } catch (Exception ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "readVersion failed. " + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * On a weak reading, drops the score to 0 and stamps the score time with the stopwatch's last
     * restart, unless the score is already 0. Repeated weak readings therefore keep the first
     * stamp.
     */
    private void resetBeaconState(Beacon beacon) {
        if (beacon.getScore() != 0) {
            beacon.setScore(0);
            beacon.setScoreTime(timeSource.getStartTime());
        }
    }

    /**
     * Compares the bytes at offsets 5 to 8, masked to unsigned, with fixed values.
     * parseAdvertisement reads the ids that follow them at offsets 9 to 29.
     */
    private boolean isIBeacon(byte[] scanRecord) {
        return ((scanRecord[5] & 0xff) == 0x4c && (scanRecord[6] & 0xff) == 0
                && (scanRecord[7] & 0xff) == 0x02 && (scanRecord[8] & 0xff) == 0x15);
    }

    /**
     * Splits the stored value at colons, so "p:12345" gives ["p", "12345"]. Any exception, whether
     * a failed read or a failed cast or split, yields {"", "0"}.
     */
    private String[] readPermissionString(Context context) {
        try {
            ObjectPersist op = new ObjectPersist(context);
            String value = (String) op.readObject("sw_perm");
            return value.split(":");
        } catch (Exception ex) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "readPermissionString failed. " + ex.getMessage());
            }
        }
        return new String[]{"", "0"};
    }

    /**
     * Matches on the two bytes at offsets 5 and 6 only; the frame type is checked separately by
     * readFrameType.
     */
    private boolean isEddystone(byte[] scanRecord) {
        return ((scanRecord[5] & 0xff) == 0xaa && (scanRecord[6] & 0xff) == 0xfe);
    }

    /**
     * Once connected, builds both location requests, binds the client to LocationUpdates, starts
     * updates with the secondary request and removes fences previously registered with Play
     * services. The version check, app start event, delayed data and geofence loads, and region
     * and location posts run even if the client check fails.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "Google Play on Connected triggered");
        }

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {

                if (ProximitySettings.debugLogging) {
                    Log.i("ProximitySDK", "onConnected: new GeofenceServerRunner().removeAllFencesFromGooglePlay()");
                }

                buildPrimaryLocationRequest();
                buildSecondaryLocationRequest();
                LocationUpdates.bindClient(googleApiClient);
                LocationUpdates.startUpdates(context, secondaryRequest, locationMonitor);

                new GeofenceServerRunner(context).removeAllFences();
            }
        }

        checkVersionChanged(context);
        sendAppStartEvent();

        ApplicationDataLoader adl = new ApplicationDataLoader(context);
        // The data load and the geofence run are both scheduled with a delay of 10000, then the
        // region and location runnables are posted to start at once.
        adl.scheduleLoad(10000);
        new GeofenceServerRunner(context).scheduleRun(10000);
        regionHandler.post(regionRunnable);
        locationHandler.post(locationRunnable);
    }

    /**
     * Reconnects on every suspension while a client exists. onConnected runs again when the
     * connection comes back.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "onConnectionSuspended: Connection suspended");
        }

        // try to reconnect whenever a client exists
        if (googleApiClient != null) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onConnectionSuspended: connecting...");
            }

            googleApiClient.connect();
        } else {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "onConnectionSuspended: mGoogleApiClient is null.");
            }
        }
    }

    /**
     * Only clears the flag; no retry is scheduled here, so a later startMonitoring has to connect
     * again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connecting = false;
    }

    /**
     * Clears the cache before starting it, so data from an earlier service instance is dropped,
     * then schedules the first fetch with a delay of 10000.
     */
    private void startDataRunner() {
        CacheManager.clear();
        CacheManager.start();
        appDataRunner = new AppFetchTask(context);
        appDataRunner.scheduleRetry(10000);
    }

    /**
     * The tracking runner gets its own thread. The trackingRunner field is what handleBeaconScan,
     * onBeaconHover and the visit-closing loops report transitions to.
     */
    private void startTrackingRunner() {
        trackingRunner = new TrackingRunner(context);
        trackingThread = new Thread(trackingRunner);
        trackingThread.start();
    }

    /**
     * ServiceHandler is built on the main looper, so messages the monitor thread sends through it
     * are handled on the main thread.
     */
    private void startMonitorRunner() {
        Handler mainHandler = new ServiceHandler(this, Looper.getMainLooper());
        monitorRunner = new MonitorControlRunner(this, context, mainHandler);
        monitorThread = new Thread(monitorRunner);
        monitorThread.start();
    }

    /**
     * AsyncTask.execute runs the startup task on the shared background executor, away from the
     * main thread.
     */
    private void startStartupTask() {
        StartupTask st = new StartupTask(this);
        AsyncTask.execute(st);
    }

    /**
     * Sets the instance and context first, so the helpers below can use them. Developer
     * configuration is loaded next, and persisted overrides are applied on top. After the
     * credentials check, the receivers, scan control, location monitor and the three runners are
     * started, and only then is initialized set.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Logger.logInfo(context, "ProximitySDK", "ProximityService version: " + ProximitySettings.getInstance().getReleaseVersion());

        ProximitySettings.packageName = context.getPackageName();

        /**
         * This is where we load the developer supplied configuration setting
         * to modify our builtin defaults to custom behaviors
         */
        ConfigurationHandler.getInstance().loadConfigClass(context, getApplicationContext().getPackageName() + ".ProximityConfiguration");

        /**
         * Next, load any values we have persisted from prior sessions which may modify the default
         * behaviors from the developer configuration
         */
        HashMap<String, Object> persistedValues = ConfigStore.loadPersistedConfig(context);
        // Persisted values are applied after the developer configuration class, so they take
        // precedence over it. A null map leaves the developer values untouched.
        if (persistedValues != null)
            ConfigurationHandler.getInstance().applyOverrides(persistedValues);

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "Debugging enabled");
            Log.i("ProximitySDK", "OnCreate-start");
        }

        // When the flag is set, creation blocks here until a debugger attaches.
        if (ProximitySettings.waitForDebugger)
            Debug.waitForDebugger();

        // Missing credentials end creation here: no receivers are registered, no runners start and
        // initialized stays false.
        if (checkCredentials()) return;

        startStartupTask();

        registerIntentReceiver();

        registerNfcReceiver();

        initBleScanControl();

        createLocationMonitor();

        startMonitorRunner();
        startTrackingRunner();
        startDataRunner();

        initialized = true;

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "OnCreate-exit");
        }
    }

    /**
     * Listens for the two custom service actions plus battery, wifi state, scan result and
     * connectivity broadcasts. ACTION_BATTERY_CHANGED is a sticky broadcast, so its current value
     * is delivered as soon as the receiver is registered.
     */
    private void registerIntentReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.smartwhere.proximity.servicecommand");
        iFilter.addAction("com.smartwhere.proximity.permissionRequestResult");
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        iFilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        iFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(intentReceiver,
                iFilter);
    }

    /**
     * From Lollipop on, scanStopRunnable is passed as the first runnable, and on older releases
     * legacyScanRunnable is. Both versions share scanRestartRunnable.
     */
    private void initBleScanControl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bleScanControl = new BleScanControl(context, scanStopRunnable, scanRestartRunnable);
        } else {
            bleScanControl = new BleScanControl(context, legacyScanRunnable, scanRestartRunnable);
        }
    }

    private void registerNfcReceiver() {
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndef.addDataScheme("http");
        ndef.addDataAuthority(ProximitySettings.domain, null);
        ndef.addDataAuthority("www." + ProximitySettings.domain, null);
        ndef.addCategory(Intent.CATEGORY_DEFAULT);
        ndef.addDataPath("/" + ProximitySettings.accountId + "/.*", PatternMatcher.PATTERN_SIMPLE_GLOB);
        registerReceiver(nfcReceiver, ndef);
    }

    private void createLocationMonitor() {
        locationMonitor = new LocationMonitor(context, globalData);
    }

    /**
     * Stops the service and returns true when any of clientId, clientSecret or accountId is null
     * or empty.
     */
    private boolean checkCredentials() {
        if (ProximitySettings.clientId == null || ProximitySettings.clientId.length() == 0 || ProximitySettings.clientSecret == null || ProximitySettings.clientSecret.length() == 0 || ProximitySettings.accountId == null || ProximitySettings.accountId.length() == 0) {
            Log.i("ProximitySDK", "ProximityService Stopping!  Credentials are not set");
            stopSelf();
            return true;
        }
        return false;
    }

    /**
     * Only ever sets bleSupported to true. The Bluetooth permission result is stored separately
     * and not consulted by the methods that start scanning.
     */
    private void checkBluetoothFeature() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            bleSupported = true;
        }
        bluetoothPermission = context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH);
    }

    private void initWifiManager() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Copies every entry of the "user_attributes" preferences into Attribute as a string. Boolean
     * true becomes "1" and false becomes "0", and other values use toString, so an Integer 5
     * becomes "5". A stored string "true" also becomes "1".
     */
    private void loadUserAttributes() {
        SharedPreferences prefs = context.getSharedPreferences("user_attributes", Context.MODE_PRIVATE);
        Map<String, ?> attrs = prefs.getAll();

        for (Map.Entry<String, ?> entry : attrs.entrySet()) {
            String stringValue = "";
            Object value = entry.getValue();
            stringValue = value.toString();
            if (stringValue.equals("true")) stringValue = "1";
            if (stringValue.equals("false")) stringValue = "0";

            Attribute.getInstance(context).setAttributeValue(entry.getKey(), stringValue);
        }
    }

    private void ensureGoogleApiClient() {
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }
    }

    /**
     * Does nothing when an adapter is already set. Below API 18 no adapter is obtained, and the
     * field stays null.
     */
    final void initBluetoothAdapter() {
        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        if (bluetoothAdapter == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
    }

    /**
     * Builds the advertisement with an empty uuid and zero ids, then fills in tx power from offset
     * 12, the namespace from offsets 13 to 22 (10 bytes) and the instance id from offsets 23 to 28
     * (6 bytes); copyOfRange excludes its end index.
     */
    protected BeaconAdvertisement parseEddystone(byte[] scanRecord) {
        BeaconAdvertisement advertData = new BeaconAdvertisement("", 0, 0, 0);

        advertData.setTxPower(scanRecord[12]);

        advertData.setNamespace(Arrays.copyOfRange(scanRecord, 13, 23));
        advertData.setInstanceId(Arrays.copyOfRange(scanRecord, 23, 29));

        return advertData;
    }

    /**
     * Builds a key from the package name, '_' and the app version, and compares it with the stored
     * one. On a mismatch it sends an install event, stores the new key and writes "sw_ugdtm".
     * "sw_instm" is written only when nothing was stored before. So a stored "" writes both times,
     * while a change from "pkg_1" to "pkg_2" writes only the upgrade time.
     */
    protected void checkVersionChanged(Context context) {
        ProximitySettings gd = ProximitySettings.getInstance();
        String version = context.getPackageName() + '_' + gd.getAppVersion(context);
        String v = readVersion(context);

        if (!version.equals(v)) {
            sendInstallEvent();
            writeVersion(context, version);

            // write install time
            Stopwatch ts = createTimeSource();
            ts.restart();
            if (v.equals(""))
                gd.writeString(context, "sw_instm", String.valueOf(ts.getStartTime()));
            gd.writeString(context, "sw_ugdtm", String.valueOf(ts.getStartTime()));
        }
    }

    /**
     * Compares the reading with the advertised tx power. With a tx power of -59, an rssi of -50
     * advances the score and -70 resets it; a reading equal to the tx power counts as outside.
     */
    protected void handleRssiUpdate(Context context, int rssi, BeaconAdvertisement advert, Beacon beacon) {
        if (rssi > advert.txPower) {
            // signal is stronger than the beacon's 1 m reference
            updateBeaconState(context, rssi, beacon);
        } else {
            // Outside
            resetBeaconState(beacon);
        }
    }

    /**
     * Returns a new sender on each call; handleBeaconScan and onBeaconHover get one per event they
     * send.
     */
    protected NotificationSender getEventStore(Context context) {
        return new NotificationSender(context);
    }

    /**
     * Returns a new stopwatch on each call, used for the timeSource field and for the one-off
     * timestamp in checkVersionChanged.
     */
    protected Stopwatch createTimeSource() {
        return new Stopwatch();
    }

    /**
     * Posts the stop runnable to the shared location handler, so it runs on that handler's thread
     * instead of the caller's.
     */
    protected void postStopLocationUpdate() {
        locationHandler.post(stopLocationRunnable);
    }

    /**
     * Posts the location trigger runnable to the same shared handler; stopMonitoring removes it
     * from there.
     */
    protected void postLocationUpdate() {
        locationHandler.post(locationRunnable);
    }

    /**
     * Synchronized so the client is built as a single unit. This service receives both the
     * connection callbacks and the failure callback.
     */
    protected synchronized void buildGoogleApiClient() {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "buildGoogleApiClient");
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Records the wifi permission results in the fields, then requests a scan only when
     * ACCESS_WIFI_STATE and fine location are both granted and wifi is enabled or scanning is
     * always available. A SecurityException from startScan is swallowed, and a missing permission
     * skips the scan without logging.
     */
    protected void startWifiStateScan() {
        changeWifiPermission = context.checkCallingOrSelfPermission(
                Manifest.permission.CHANGE_WIFI_STATE);

        wifiStatePermission = context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_WIFI_STATE);

        boolean locationPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean wifiStatePermitted = wifiStatePermission == PackageManager.PERMISSION_GRANTED;

        if (wifiStatePermitted && locationPermission) {

            if (wifiManager != null && (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiManager.isScanAlwaysAvailable())) {

                try {
                    boolean startingScan = wifiManager.startScan();
                    if (ProximitySettings.debugLogging) {
                        Logger.logDebug(context, "ProximitySDK", "startWifiStateScan: Starting scan.  Returned " + (startingScan ? "true" : "false"));
                    }

                } catch (SecurityException ex) {
                    if (ProximitySettings.debugLogging) {
                        Logger.logDebug(context, "ProximitySDK", "startWifiStateScan: Security Exception");
                    }
                }

            } else {
                if (ProximitySettings.debugLogging) {
                    Logger.logDebug(context, "ProximitySDK", "startWifiStateScan: Didn't start scan: " +
                            (wifiManager == null ? "wifiManager is null." : "") + ((wifiManager != null && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) ? " wifiManager.state = " + wifiManager.getWifiState() : "") + ((wifiManager != null && wifiManager.isScanAlwaysAvailable()) ? " wifiScanning is always available" : ""));
                }
            }
        }
    }

    /**
     * Builds the primary request from the settings: priority code, getFastInterval() as the
     * interval and getMinInterval() as the fastest interval.
     */
    protected void buildPrimaryLocationRequest() {

        primaryRequest = LocationRequest.create();

        primaryRequest.setPriority(ProximitySettings.getInstance().getPriorityCode());
        primaryRequest.setInterval(ProximitySettings.getInstance().getFastInterval());
        primaryRequest.setFastestInterval(ProximitySettings.getInstance().getMinInterval());
    }

    /**
     * Builds the secondary request with the fallback priority, getMaxWait() as the interval and
     * getFastInterval() as the fastest interval. onConnected passes this request to
     * LocationUpdates.startUpdates.
     */
    protected void buildSecondaryLocationRequest() {

        secondaryRequest = LocationRequest.create();
        secondaryRequest.setPriority(ProximitySettings.getInstance().getFallbackPriorityCode());
        secondaryRequest.setInterval(ProximitySettings.getInstance().getMaxWait());
        secondaryRequest.setFastestInterval(ProximitySettings.getInstance().getFastInterval());
    }

    /**
     * BLE scanning stops only when the wifi list and fence list both report status 0 and no beacon
     * is nearby. Otherwise scanning starts only if an adapter exists and BLE is supported; if
     * either is missing, nothing is changed. The scan-targets flag is set before enabling, and the
     * first scan is scheduled with a delay of 0.
     */
    protected void updateBleScanState() {
        if (WifiNetworkList.getInstance(context).getNetworkStatus() == 0 &&
                FenceList.getInstance(context).getStatus() == 0 &&
                !BleScanControl.getInstance().hasNearbyBeacon()) {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "No WifiNetworks or Geofences enabled for ble scanning... stopping BLE scan");
            }
            if (bleScanControl != null)
                bleScanControl.disableScanning();
            stopBleScan();
        } else {
            if (bluetoothAdapter != null) {
                if (bleSupported) {
                    if (ProximitySettings.debugLogging) {
                        Log.i("ProximitySDK", "starting BLE Scan");
                    }
                    BleScanControl.setScanTargetsActive(hasActiveScanTargets() && isNetworkAvailable());
                    if (bleScanControl != null) {
                        bleScanControl.enableScanning();
                        bleScanControl.scheduleScanStart(0);
                    }
                }
            }
        }
    }

    /**
     * Each call starts a new, unjoined thread for the install tracker, so the caller never waits
     * for the event to be sent.
     */
    protected void sendInstallEvent() {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "Sending Intall track event.");
        }
        InstallTracker it = new InstallTracker(this);
        Thread t = new Thread(it);
        t.start();
    }

    /**
     * Each call starts a new, unjoined thread for the app start tracker. onConnected calls this on
     * every successful connection.
     */
    protected void sendAppStartEvent() {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "Sending App Start track event.");
        }

        AppStartTracker it = new AppStartTracker(this);
        Thread t = new Thread(it);
        t.start();
    }
}
