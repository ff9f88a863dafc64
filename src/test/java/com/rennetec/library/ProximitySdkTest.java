package com.rennetec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ServiceController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import proximityserver.ProximityManagerServer;

@RunWith(RobolectricTestRunner.class)
// the JDK's TLS, whose default trust store follows javax.net.ssl.trustStore (set to the stand-in's certificate)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProximitySdkTest {
    private ProximityManagerServer server;
    private Application app;
    private ServiceController<ProximityService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ProximityManagerServer(ProximityManagerServer.loadData(new File("stubs/proximityserver/manager-data.json")));
        // the tests' own SSL settings trust the stand-in's certificate
        System.setProperty("javax.net.ssl.trustStore", ProximityManagerServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", ProximityManagerServer.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        resetSingletons();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    private static void resetSingletons() {
        ProximitySettings.instance = null;
        ProximityConfig.clientId = "";
        ProximityConfig.clientSecret = "";
        ProximityConfig.accountId = "";
        ProximitySettings.applicationId = "";
        ProximitySettings.advertiserId = "";
        ConfigurationHandler.instance = null;
        BeaconList.instance = null;
        FenceList.instance = null;
        WifiNetworkList.instance = null;
        TrackingQueue.instance = null;
    }

    /** What an app hands to ProximityControl.configureService. */
    private HashMap<String, String> appConfiguration() {
        HashMap<String, String> map = new HashMap<>();
        map.put("API_KEY", "client-1");
        map.put("API_SECRET", "secret-1");
        map.put("ACCOUNT_ID", "acct-1");
        map.put("APPLICATION_ID", "app-1");
        map.put("HTTPS_SERVER", server.url());
        return map;
    }

    /** The last request the stand-in got for a route. */
    private Map<String, String> request(String route) {
        Map<String, String> found = null;
        for (Map<String, String> r : server.requests) {
            if (route.equals(r.get("route"))) found = r;
        }
        return found;
    }

    private int requests(String route) {
        int n = 0;
        for (Map<String, String> r : server.requests) if (route.equals(r.get("route"))) n++;
        return n;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ServiceController<ProximityService> startService() {
        ProximityControl.startService(app);
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(ProximityService.class, started).create().startCommand(0, 1);
        return controller;
    }

    /** Starts the configured service and lets it download the geofences, as it does once Play services connect. */
    private ProximityService startWithGeofences(HashMap<String, String> config) throws InterruptedException {
        ProximityControl.configureService(app, config);
        ProximityService service = startService().get();
        service.onConnected(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> FenceList.getInstance(app).findFenceById(11) != null);
        return service;
    }

    /** A geofence transition as ReceiveTransitionsIntentService hands it to the service. */
    private void geofenceTransition(int transition) {
        Intent intent = new Intent(app, ProximityService.class).setAction("geofence-transition");
        intent.putExtra("id", "11");
        intent.putExtra("transition", transition);
        controller.withIntent(intent).startCommand(0, 2);
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }

    /** A value of the queued tracking records of one type (2 impression, 5 transition). */
    private List<Integer> tracked(int trackType, String key) {
        List<Integer> values = new ArrayList<>();
        JSONArray all = TrackingQueue.getInstance(app).drainRecords(false);
        TrackingQueue.getInstance(app).enqueueAll(all);
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.optJSONObject(i);
            if (record.optInt("track_type") == trackType) values.add(record.optInt(key));
        }
        return values;
    }

    @Test
    public void configuredServiceStartsAndStops() {
        ProximityControl.configureService(app, appConfiguration());
        ServiceController<ProximityService> controller = startService();
        ProximityService service = controller.get();

        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals("client-1", ProximitySettings.clientId);
        assertEquals("127.0.0.1", ProximitySettings.serverHost);
        assertEquals(server.url(), ProximitySettings.managerUrl);

        ProximityControl.stopService(app);
        assertEquals(ProximityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void serviceFetchesTheAppConfiguration() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        startService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the fetch runs on its own thread
        await(() -> ProximitySettings.getInstance().getScanPeriod() == 5000);

        assertNotNull(request("api/v2/applications/app-1"));
        // the client override for this app is applied, the other app's is not
        assertEquals(5000, ProximitySettings.getInstance().getScanPeriod());
        // fetched again after the application data's update time, an hour
        Thread.sleep(500);
        int fetches = requests("api/v2/applications/app-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        await(() -> requests("api/v2/applications/app-1") == fetches + 1);
        Beacon listed = new Beacon("F7826DA6-4FA2-4E98-8024-BC5B71E0893E", 1, 1, "x", -59);
        BleScanControl.getInstance().setFilteringEnabled(true);
        assertTrue(BleScanControl.getInstance().isAllowedBeacon(listed));
        assertFalse(BleScanControl.getInstance().isAllowedBeacon(new Beacon("00000000-0000-0000-0000-000000000001", 1, 1, "y", -59)));
        BleScanControl.getInstance().setFilteringEnabled(false);
    }

    @Test
    public void serviceDownloadsTheGeofences() throws Exception {
        startWithGeofences(appConfiguration());

        Fence fence = FenceList.getInstance(app).findFenceById(11);
        assertEquals("Stadium gate", fence.getName());
        assertEquals(100, fence.getRadius(), 0);
        assertEquals("app-1", request("api/v2/geofences").get("appid"));
    }

    @Test
    public void geofenceEnterDwellExitNotifyAndTrack() throws Exception {
        HashMap<String, String> config = appConfiguration();
        config.put("ENABLE_GEOFENCE_RANGING", "false"); // no location fixes under Robolectric
        startWithGeofences(config);
        ProximitySettings.getInstance().setPollInterval(100L); // the exit delay

        geofenceTransition(1);
        await(() -> notificationTitles().contains("Welcome to the stadium"));
        assertEquals("11", request("api/v2/geofence_discovery").get("id"));
        geofenceTransition(4);
        await(() -> notificationTitles().contains("Hungry?"));
        geofenceTransition(2);
        await(() -> notificationTitles().contains("Thanks for coming"));

        // impressions are tracked on their own threads
        await(() -> tracked(2, "event_id").containsAll(Arrays.asList(101, 102, 103)));
        await(() -> tracked(5, "trigger").containsAll(Arrays.asList(20, 21, 22)));
    }

    /** An iBeacon advertisement: Apple's company id, type 0x02 0x15, uuid, major, minor, measured power. */
    private static byte[] iBeaconRecord(String uuid, int major, int minor) {
        byte[] r = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        r[25] = (byte) (major >> 8); r[26] = (byte) major; r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        r[29] = (byte) -59;
        return r;
    }

    @Test
    public void beaconScanRegistersTheBeaconAndRaisesEnterAndExit() throws Exception {
        HashMap<String, String> config = appConfiguration();
        config.put("BEACON_TTL", "300"); // gone after 300 ms unseen
        ProximityControl.configureService(app, config);
        ProximityService service = startService().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        service.leScanCallback.onLeScan(device, -50, iBeaconRecord("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, 2));
        await(() -> notificationTitles().contains("Near gate A"));
        Map<String, String> registration = request("api/v2/beacon_discovery");
        assertEquals("f7826da64fa24e988024bc5b71e0893e", registration.get("uuid"));
        assertEquals("2", registration.get("minor"));
        Beacon beacon = BeaconList.getInstance(app).findBeaconById(31);
        assertEquals(Beacon.ENTERED, beacon.getState());

        Thread.sleep(400);
        service.bleScanControl.scheduleScanStop(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notificationTitles().contains("Left gate A"));
        assertEquals(Beacon.EXITED, beacon.getState());
        assertTrue(tracked(5, "trigger").containsAll(Arrays.asList(10, 13)));
    }

    @Test
    public void aBeaconHeldCloseRaisesHoverOnceItsHoverTimePasses() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        ProximityService service = startService().get();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        byte[] gateA = iBeaconRecord("f7826da6-4fa2-4e98-8024-bc5b71e0893e", 1, 2);
        service.leScanCallback.onLeScan(device, -50, gateA);
        await(() -> notificationTitles().contains("Near gate A"));
        service.leScanCallback.onLeScan(device, -50, gateA); // closer than 1 m: the hover time starts
        Thread.sleep(1100); // Gate A's hover time, 1 s, while it is seen
        service.leScanCallback.onLeScan(device, -50, gateA);
        await(() -> tracked(5, "trigger").contains(11));
    }

    private void wifiScan(ScanResult... results) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visibleWifiNetworkRaisesItsEvents() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ProximityService service = startService().get();
        service.onConnected(null); // Play services connected: the wifi networks are loaded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> WifiNetworkList.getInstance(app).getNetworkBySsid("StadiumGuest") != null);

        wifiScan(ShadowScanResult.newInstance("StadiumGuest", "00:11:22:33:44:66", "[WPA2]", -50, 2412));
        await(() -> notificationTitles().contains("Stadium wifi in range"));
        assertEquals("21", request("api/v2/wifinetwork_discovery").get("id"));

        wifiScan();
        assertTrue(notificationTitles().contains("Left the stadium wifi"));
        assertTrue(tracked(5, "trigger").containsAll(Arrays.asList(30, 32)));
    }

    /** Runs ProximityActivity for an intent until it has run an action or finished (its lookups are AsyncTasks). */
    private ProximityActivity runActivity(Intent intent) throws InterruptedException {
        ProximityActivity activity = Robolectric.buildActivity(ProximityActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void scannedCodeIsResolvedAndItsActionRun() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        ProximityControl.processScan(app, "TAG123");
        ProximityActivity activity = runActivity(shadowOf(app).getNextStartedActivity());

        assertEquals("TAG123", request("api/v2/tag_discovery").get("code"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://tickets.example/seat", opened.getDataString());
        await(() -> tracked(3, "event_id").contains(401)); // the click
    }

    @Test
    public void tappedNfcTagIsResolvedAndItsActionRun() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4, 5, 6, 7}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[0]),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[0]),
                ReflectionHelpers.ClassParameter.from(long.class, 1L));
        Intent tap = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tap.putExtra(NfcAdapter.EXTRA_TAG, tag);
        tap.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{
                new NdefMessage(NdefRecord.createUri("http://shortlink.example/acct-1/TAG123"))});
        ProximityActivity activity = runActivity(tap);

        assertEquals("TAG123", request("api/v2/tag_discovery").get("code"));
        assertEquals("https://tickets.example/seat", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bestEventIsChosenByConditionsAndSchedule() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        Attribute.instance = null;

        // opening day weighs most but its schedule has ended; the gold lounge needs tier=gold
        ProximityControl.processScan(app, "PROMO");
        Intent plain = shadowOf(runActivity(shadowOf(app).getNextStartedActivity())).getNextStartedActivity();
        assertEquals("https://tickets.example/programme", plain.getDataString());

        Attribute.getInstance(app).setAttributeValue("tier", "gold");
        ProximityControl.processScan(app, "PROMO");
        Intent gold = shadowOf(runActivity(shadowOf(app).getNextStartedActivity())).getNextStartedActivity();
        assertEquals("https://tickets.example/lounge", gold.getDataString());
    }

    @Test
    public void unknownTagRunsNothing() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        ProximityControl.processScan(app, "NOPE");
        ProximityActivity activity = runActivity(shadowOf(app).getNextStartedActivity());

        assertEquals("NOPE", request("api/v2/tag_discovery").get("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /** The activity the notification of a fence event opens, as the user taps it. */
    private ProximityActivity tapNotification(int actionType, String... values) throws Exception {
        Action action = new Action(actionType);
        for (int i = 0; i < values.length; i += 2) action.addNameValue(values[i], values[i + 1]);
        Event event = new Event(7);
        event.setAction(action);
        event.setNotification(new TagData(0, "Offer", "Tap to see it"));
        new NotificationSender(app).sendFenceNotification(1, new Fence(11, "Stadium gate", 40.75, -73.99, 100, 60, 0, false, false), event);

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Offer", n.extras.getString(Notification.EXTRA_TITLE));
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return runActivity(intents[intents.length - 1]);
    }

    @Test
    public void notificationOpensProximityActivityWhichRunsTheAction() throws Exception {
        ProximityControl.configureService(app, appConfiguration());

        Intent url = shadowOf(tapNotification(1, "uri", "https://tickets.example/offer")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://tickets.example/offer", url.getDataString());

        Intent dial = shadowOf(tapNotification(2, "number", "5550100")).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        Intent email = shadowOf(tapNotification(5, "to", "fans@club.example", "subject", "Match")).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("fans@club.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Match", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void trackingRecordsArePostedInABatch() throws Exception {
        ProximityControl.configureService(app, appConfiguration());
        ProximityService service = startService().get();
        await(() -> !ProximitySettings.advertiserId.isEmpty()); // StartupTask has run
        Fence fence = new Fence(11, "Stadium gate", 40.75, -73.99, 100, 60, 0, false, false);
        ServerAdapter adapter = new ServerAdapter(app);
        adapter.trackTransition(null, false, TriggerType.swGeoFenceEnter, fence);
        adapter.trackTransition(null, false, TriggerType.swGeoFenceExit, fence);

        service.trackingRunner.flushTrackingRecords();
        assertEquals(2, server.trackRecords.size());
        assertEquals(20, server.trackRecords.get(0).getInt("trigger"));
        assertEquals(22, server.trackRecords.get(1).getInt("trigger"));
        assertTrue(tracked(5, "trigger").isEmpty());

        // a failed post keeps the records for the next batch
        adapter.trackTransition(null, false, TriggerType.swGeoFenceEnter, fence);
        server.stop();
        service.trackingRunner.flushTrackingRecords();
        assertEquals(Arrays.asList(20), tracked(5, "trigger"));
    }

    @Test
    public void wrongSecretIsRefused() {
        HashMap<String, String> map = appConfiguration();
        map.put("API_SECRET", "guess");
        ProximityControl.configureService(app, map);

        // the stand-in refuses the Basic credentials
        assertNull(new ServerAdapter(app).getApplications());
        assertNotNull(request("api/v2/applications/app-1"));
    }

    @Test
    public void missingCredentialsStopTheService() {
        HashMap<String, String> map = appConfiguration();
        map.remove("ACCOUNT_ID");
        ProximityControl.configureService(app, map);
        ProximityService service = startService().get();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
