package com.aldavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalService;
import com.aldavio.sdk.core.internal.Constants;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.bluetooth.CodeStrategy;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.tasks.HTTPTask;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.internal.SignalUIInternal;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import signalserver.SignalServer;

/** The Signal SDK as the app starts it, against the content API stand-in on 127.0.0.1 and Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class SignalTest {
    private static final String API_KEY = "app-key-1";
    private static final long URL_CODE = 12345;
    private static final long CARD_CODE = 23456;
    private static final long OTHER_CARD_CODE = 34567;
    private static final long DELAYED_CODE = 45678;

    private SignalServer server;
    private Application app;
    private Activity activity;
    private ServiceController<SignalService> service;

    @Before
    public void setUp() throws Exception {
        for (Class<?> singleton : new Class<?>[] {SignalInternal.class, SignalUIInternal.class, SignalCacheInternal.class}) {
            Field instance = singleton.getDeclaredField("gInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = new SignalServer();
        HTTPTask.URL_SERVER = server.url();
        app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        // the SDK's requests run one after another on AsyncTask's serial executor: let those under way end
        // (and what their answers start) before the stand-in goes, so none waits out its timeout in the next test
        for (int round = 0; round < 3; round++) {
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            assertTrue(drained.await(60, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    /** Starts the SDK as HomeActivity does and waits for its registration and rules. */
    private void start(boolean noticeAndChoice, JSONObject... rules) throws Exception {
        server.putApplication(API_KEY, noticeAndChoice);
        for (JSONObject rule : rules) {
            server.putRule(API_KEY, rule);
        }
        assertTrue(Signal.get().initialize(activity, activity, API_KEY));
        // the app's side of the Signal UI is HomeActivity, which leaves every decision to the SDK
        assertTrue(SignalUI.get().initialize(activity, Robolectric.buildActivity(com.zalralor.devpackage.home.HomeActivity.class).get(), com.turfpath.app_23335.R.class));
        Signal.get().start();
        waitFor(() -> SignalActivationRule.getAllActivationRules().size() == rules.length && SignalInternal.getInternal().isRegistered());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SignalService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SignalService.class, started).create().startCommand(0, 1);
    }

    private static JSONObject rule(long code, long programId, long contentId, String type, JSONObject fields) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("beaconCode", code).put("programId", programId).put("contentId", contentId)
                .put("contentType", type).put("sequenceNumber", 1).put("createdDate", "/Date(" + now + ")/")
                .put("startDate", "/Date(" + (now - 60000) + ")/").put("endDate", "/Date(" + (now + 3600000) + ")/")
                .put("fields", fields);
    }

    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private JSONObject cardRule(long code, long contentId) throws Exception {
        server.putContent("card" + contentId + ".zip", zip("index.html", "<html><body>Card " + contentId + "</body></html>"));
        return rule(code, contentId, contentId, "CARD_CONTENT", new JSONObject()
                .put("URL", server.url() + "/content/card" + contentId + ".zip")
                .put("B1_URL", "http://offers.example/" + contentId));
    }

    /** A beacon advertising the code after the SDK's UUID, delivered to the running LE scan; the scan cycle then ends. */
    private void hear(long code) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // the sampler thread starts a scan, then has the main looper end it after the scan time
        waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty()
                && shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        byte[] record = new byte[] {0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                0x1f, 0x4f, (byte) 0xb8, 0x08, (byte) 0xe8, 0x7a, 0x4e, 0x0f, (byte) 0x8d, 0x01, (byte) 0xbd, (byte) 0x9f, (byte) 0xc7, 0x17, (byte) 0xd1, 0x12,
                (byte) (code >> 24), (byte) (code >> 16), (byte) (code >> 8), (byte) code, (byte) 0xc5};
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CodeStrategy.SCAN_TIME));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (JSONObject event : server.events()) {
            actions.add(event.optString("action") + (event.has("type") ? ":" + event.optString("type") : ""));
        }
        return actions;
    }

    private SignalProximityCardDialog shownCard() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignalProximityCardDialog);
        assertTrue(dialog.isShowing());
        return (SignalProximityCardDialog) dialog;
    }

    private static WebView webViewOf(Dialog card) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) layout.getChildAt(0);
    }

    @Test
    public void startRegistersTheKeyInDeveloperModeAndFetchesRulesSigned() throws Exception {
        start(false, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/")));

        assertEquals(URL_CODE, SignalActivationRule.getAllActivationRules().get(0).getBeaconCode());
        // the stand-in grants no deployment licence: the SDK runs in developer mode and says so
        Notification licence = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Constants.LICENSE_NOTIFICATION_ID);
        assertNotNull(licence);
        assertTrue(app.getSharedPreferences(Constants.PREF_FILE_NAME_CORE, 0).getBoolean(Constants.PREF_DEVELOPER_MODE, false));
    }

    @Test
    public void anUnknownKeyIsRefusedAndDisablesTheSdk() throws Exception {
        server.putApplication("another-key", false);
        Signal.get().initialize(activity, activity, API_KEY);
        Signal.get().start();
        waitFor(() -> app.getSharedPreferences(Constants.PREF_FILE_NAME_CORE, 0).getBoolean(Constants.PREF_DISABLED, false));

        assertFalse(SignalInternal.getInternal().isRegistered());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aHeardBeaconActivatesItsRule() throws Exception {
        start(false, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/")));

        hear(URL_CODE);

        List<SignalActivation> active = Signal.get().getAllActiveContent();
        assertEquals(1, active.size());
        assertEquals(10, active.get(0).getContentId());
    }

    @Test
    public void anUnknownCodeOrARepeatWithinThreeSecondsActivatesNothing() throws Exception {
        start(false, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/")));

        hear(99999);
        assertEquals(0, Signal.get().getAllActiveContent().size());

        hear(URL_CODE);
        hear(URL_CODE);
        assertEquals(1, Signal.get().getAllActiveContent().size());
    }

    @Test
    public void aProgramActivatesItsRulesInSequenceThenStartsOver() throws Exception {
        JSONObject second = rule(URL_CODE, 1, 11, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/2")).put("sequenceNumber", 2);
        start(false, second, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/1")));

        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            hear(URL_CODE);
            shown.add(Signal.get().getAllActiveContent().get(0).getContentId());
            Thread.sleep(3100); // past the repeat window
        }
        assertEquals(List.of(10L, 11L, 10L), shown);
    }

    @Test
    public void anActivationLastsItsRulesTimeToLive() throws Exception {
        start(false, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/").put("TTL", "1")));
        hear(URL_CODE);
        assertEquals(1, Signal.get().getAllActiveContent().size());

        Thread.sleep(1100);
        assertEquals(0, Signal.get().getAllActiveContent().size());
    }

    @Test
    public void contentIsPreDownloadedIntoTheCache() throws Exception {
        server.putContent("page.zip", zip("index.html", "<html>Offer</html>", "img/logo.png", "png"));
        server.putContent("picture.png", "png".getBytes(StandardCharsets.UTF_8));
        String zipUrl = server.url() + "/content/page.zip";
        String pictureUrl = server.url() + "/content/picture.png";
        start(false, rule(CARD_CODE, 1, 10, "CARD_CONTENT", new JSONObject().put("URL", zipUrl).put("PICTURE", pictureUrl)));

        waitFor(() -> SignalCache.get().cacheFileExists(zipUrl) && SignalCache.get().cacheFileExists(pictureUrl));
        File zipFile = SignalCache.get().getCacheFile(zipUrl, null);
        File unpacked = new File(SignalCache.get().getCacheArchivePath(zipFile.getAbsolutePath()));
        waitFor(() -> new File(unpacked, "success.json").exists());
        assertTrue(new File(unpacked, "index.html").exists());
        assertTrue(new File(unpacked, "img/logo.png").exists());
    }

    @Test
    public void aProximityCardActsOnItsSwipesAndButtons() throws Exception {
        start(false, cardRule(CARD_CODE, 20), cardRule(OTHER_CARD_CODE, 30));

        hear(CARD_CODE);
        SignalProximityCardDialog card = shownCard();
        WebView web = webViewOf(card);
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
        assertFalse(card.isShowing());

        hear(OTHER_CARD_CODE);
        card = shownCard();
        shadowOf(webViewOf(card)).getWebViewClient().shouldOverrideUrlLoading(webViewOf(card),
                "sonicnotify://expandCard?url=" + Uri.encode("http://offers.example/30") + "&source=button1");
        assertFalse(card.isShowing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SignalContentWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("com.aldavio.sdk.ACTION_VIEW_FROM_CARD", opened.getAction());
        assertEquals("http://offers.example/30", opened.getDataString());
        waitFor(() -> sentActions().contains("USER_ACTION:SWIPE_LEFT") && sentActions().contains("USER_ACTION:CLICK_LEFT_BUTTON")
                && sentActions().contains("ACTIVATION_ENGAGED"));
    }

    @Test
    public void urlContentShowsInTheWebViewActivity() throws Exception {
        start(false, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/today").put("TITLE", "Today")));
        hear(URL_CODE);

        SignalUI.get().showContent(activity, Signal.get().getAllActiveContent().get(0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        SignalContentWebViewActivity web = Robolectric.buildActivity(SignalContentWebViewActivity.class, opened).setup().get();

        assertEquals("http://news.example/today", shadowOf((WebView) web.findViewById(com.turfpath.app_23335.R.id.signal_content_web_view)).getLastLoadedUrl());
        assertEquals("Today", ((TextView) web.findViewById(com.turfpath.app_23335.R.id.signal_content_web_title)).getText().toString());

        // the content's page saves a value; a page a link led to is not heard
        WebView view = web.findViewById(com.turfpath.app_23335.R.id.signal_content_web_view);
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, "sonicnotify://saveKeyAndValue?json=" + Uri.encode(android.util.Base64.encodeToString(
                new JSONObject().put("key", "seat").put("value", "12A").toString().getBytes(), android.util.Base64.NO_WRAP)));
        client.shouldOverrideUrlLoading(view, "http://elsewhere.example/");
        client.shouldOverrideUrlLoading(view, "sonicnotify://saveKeyAndValue?json=" + Uri.encode(android.util.Base64.encodeToString(
                new JSONObject().put("key", "seat").put("value", "99Z").toString().getBytes(), android.util.Base64.NO_WRAP)));
        assertEquals("12A", web.getSharedPreferences(".sonic.web.storage", Context.MODE_PRIVATE).getString("seat", null));
    }

    @Test
    public void theNavigatorListsActiveContentAndASwipeDeletesOne() throws Exception {
        start(false, rule(URL_CODE, 1, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/").put("TITLE", "News")),
                rule(URL_CODE + 1, 2, 11, "URL_CONTENT", new JSONObject().put("URL", "http://sport.example/").put("TITLE", "Sport")));
        hear(URL_CODE);
        hear(URL_CODE + 1);

        SignalUI.get().showContentNavigator(activity);
        SignalContentNavigatorActivity navigator = Robolectric.buildActivity(SignalContentNavigatorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = navigator.getContentListView();
        assertEquals(2, list.getChildCount());

        View row = list.getChildAt(0);
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        float y = at[1] + row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, list.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));

        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, Signal.get().getAllActiveContent().size());
    }

    @Test
    public void aDelayedActivationBecomesANotification() throws Exception {
        start(false, rule(DELAYED_CODE, 1, 40, "CARD_CONTENT", new JSONObject().put("URL", "http://offers.example/card")
                .put("DELAY", "60").put("NOTIFICATION_TEXT", "Your offer is waiting")));
        hear(DELAYED_CODE);
        assertNull(ShadowDialog.getLatestDialog());

        Signal.get().onActivityPause(activity);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = null;
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Your offer is waiting".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                shown = notification;
            }
        }
        assertNotNull(shown);

        // tapping it opens the app, which shows the card
        Activity opened = Robolectric.buildActivity(Activity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        Signal.get().onActivityResume(opened);
        assertEquals("http://offers.example/card", shadowOf(webViewOf(shownCard())).getLastLoadedUrl());
    }

    @Test
    public void analyticsEventsReachTheServer() throws Exception {
        start(false, rule(URL_CODE, 7, 10, "URL_CONTENT", new JSONObject().put("URL", "http://news.example/")));
        hear(URL_CODE);

        waitFor(() -> sentActions().contains("SIGNAL_HEARD:BLUETOOTH") && sentActions().contains("ACTIVATION"));
        for (JSONObject event : server.events()) {
            assertEquals(API_KEY, event.getString("appGuid"));
            assertEquals(String.valueOf(URL_CODE), event.getString("beaconCode"));
            assertEquals(event.getString("deviceId"), event.getString("deviceGuid"));
        }
    }

    @Test
    public void optingOutFromThePrivacyPromptStopsActivations() throws Exception {
        start(true, cardRule(CARD_CODE, 20), cardRule(OTHER_CARD_CODE, 30));
        hear(CARD_CODE);
        shownCard().onBackPressed();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        shadowOf(prompt).clickOnItem(1); // "Never"
        assertTrue(Signal.get().isUserOptedOut());
        assertEquals(SignalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        SignalInternal.getInternal().heardCode(new com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard(OTHER_CARD_CODE, -60));
        assertEquals(1, Signal.get().getAllActiveContent().size());
    }
}
