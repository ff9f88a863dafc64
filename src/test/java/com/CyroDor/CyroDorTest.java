package com.CyroDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import showcontent.ShowContentServer;

/** CyroDor as LaunchActionHelper starts it, against the content server stand-in and UDP on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CyroDorTest {
    private ShowContentServer server;
    private CyroDor activity;

    @Before
    public void resetShow() throws Exception {
        server = new ShowContentServer(0, new File("stubs/showcontent"));
        ShadowChoreographer.setPaused(true); // the slide show animates forever: frames only when a test moves the clock
        // CyroDor keeps its state in statics: start each test from a fresh process's values
        CyroDor.slideList.clear();
        CyroDor.skinList.clear();
        CyroDor.fixtureList.clear();
        CyroDor.sectionSelected = false;
        CyroDor.fixturePickerShown = false;
        CyroDor.wifiSetupComplete = false;
        CyroDor.WifiSsid = "";
        CyroDor.LastSsid = "";
        CyroDor.camera = null;
        CyroDor.mp = new android.media.MediaPlayer();
        CyroDor.showController = new ShowController();
        ShowController.lastCommand = "";
        ShowController.lightOn = false;
        ShowController.active = true;
        setStatic("appInitialized", false);
        setStatic("slideIndex", -1);
        setStatic("skinIndex", -1);
        setStatic("lampOn", false);
        try (DatagramSocket probe = new DatagramSocket(0)) {
            CyroDor.udpPort = probe.getLocalPort();
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(String name, Object value) throws Exception {
        java.lang.reflect.Field field = CyroDor.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts CyroDor with the extras that LaunchActionHelper puts on its intent. */
    static CyroDor launch(String account, String contentServer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CyroDor.class);
        intent.putExtra("AccountNumber", account);
        intent.putExtra("ClientName", "Turfpath");
        intent.putExtra("ShowName", "Test show");
        intent.putExtra("NotificationsTitle", "Turfpath | Be The Show");
        intent.putExtra("ShowContentServer", contentServer);
        return Robolectric.buildActivity(CyroDor.class, intent).setup().get();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
            frame();
        }
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // layout passes run once a frame
    }

    static void udp(String command) throws Exception {
        byte[] data = command.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), CyroDor.udpPort));
        }
    }

    private String content(String account, String path) {
        return server.url() + "Content/Accounts/" + account + "/" + path;
    }

    private static int background() {
        return ((ColorDrawable) CyroDor.rootLayout.getBackground()).getColor();
    }

    private Camera openTorch() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        activity.surfaceCreated(((SurfaceView) activity.findViewById(11)).getHolder());
        assertNotNull(CyroDor.camera);
        return CyroDor.camera;
    }

    @Test
    public void loadsTheShowSetUpFromTheContentServer() throws Exception {
        activity = launch("000001", server.url());
        await("set-up", () -> CyroDor.slideList.size() == 2 && CyroDor.fixtureList.size() == 2);

        assertEquals("slide1.gif", CyroDor.slideList.get(0).fileName);
        assertEquals(200, CyroDor.slideList.get(1).holdMillis);
        assertEquals(1000, CyroDor.slideList.get(1).fadeMillis);
        assertEquals("Upper Bowl", CyroDor.fixtureList.get(1).sectionName);
        assertEquals(2, CyroDor.fixtureList.get(1).sectionFixture);
        assertEquals("VenueGuest", CyroDor.LastSsid);
        assertTrue(server.requests.contains("GET /Content/Accounts/000001/AppStart.txt"));
        assertTrue(server.requests.contains("GET /Content/Accounts/000001/FixtureList.txt"));
    }

    @Test
    public void picksASeatingSectionFromThePicker() throws Exception {
        activity = launch("000001", server.url());
        await("picker", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());

        shadowOf(picker).clickOnItem(1);
        frame();

        assertEquals(1, CyroDor.showController.universe);
        assertEquals(2, CyroDor.showController.fixture);
        assertEquals("You're in Section: Upper Bowl", ShadowToast.getTextOfLatestToast());
        assertEquals("Waiting for the Test show to start...", CyroDor.waitingText.getText().toString());
    }

    @Test
    public void picksARandomSectionAndSetsMaxVolume() throws Exception {
        activity = launch("000002", server.url());
        await("random pick", () -> CyroDor.sectionSelected);

        assertEquals(3, CyroDor.fixtureList.size());
        assertTrue(CyroDor.showController.fixture >= 1 && CyroDor.showController.fixture <= 3);
        assertEquals(1, CyroDor.showController.universe);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void runsTheSlideShowBeforeTheShow() throws Exception {
        activity = launch("000001", server.url());
        await("slides", () -> CyroDor.slideList.size() == 2);
        String slide1 = content("000001", "Images/AppStart/slide1.gif");
        String slide2 = content("000001", "Images/AppStart/slide2.gif");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        await("first slide", () -> CyroDor.getCachedBitmap(slide1) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        await("second slide", () -> CyroDor.getCachedBitmap(slide2) != null);
        assertNotNull(CyroDor.slideImage.getAnimation());
    }

    @Test
    public void changesSkinsAndTheLampSkinTogglesTheTorch() throws Exception {
        activity = launch("000002", server.url());
        await("skins", () -> "Blue".contentEquals(CyroDor.refreshButton.getText()));
        assertEquals(View.VISIBLE, CyroDor.nextButton.getVisibility());
        assertNotNull(CyroDor.getCachedBitmap(content("000002", "Images/AppStart/skin_blue.gif")));
        Camera camera = openTorch();

        CyroDor.nextButton.performClick();
        assertEquals("Tap for light", CyroDor.refreshButton.getText().toString());
        CyroDor.refreshButton.performClick();
        frame();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertNotNull(CyroDor.getCachedBitmap(content("000002", "Images/AppStart/skin_lamp_on.gif")));

        CyroDor.refreshButton.performClick();
        frame();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void joinsTheVenueWifi() throws Exception {
        activity = launch("000001", server.url());
        await("fixture list", () -> CyroDor.fixtureList.size() == 2);
        assertEquals("VenueShow", CyroDor.WifiSsid);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        assertTrue(wifi.isWifiEnabled());
        boolean added = false;
        for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
            added |= "\"VenueShow\"".equals(network.SSID);
        }
        assertTrue(added);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(CyroDor.wifiSetupComplete);
    }

    @Test
    public void actsOnTextCommandsCallToActionAndPush() throws Exception {
        activity = launch("000001", server.url());
        await("set-up", () -> CyroDor.fixtureList.size() == 2);

        udp("txt:Make some noise");
        await("text", () -> "Make some noise".contentEquals(CyroDor.welcomeText.getText()));
        udp("llt:Section A next");
        await("lower text", () -> "Section A next".contentEquals(CyroDor.waitingText.getText()));

        udp("cta:Vote now,http://vote.example/poll");
        await("action button", () -> CyroDor.actionButton.getVisibility() == View.VISIBLE);
        assertEquals("Vote now", CyroDor.actionButton.getText().toString());
        CyroDor.actionButton.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://vote.example/poll"), opened.getData());

        udp("push:Halftime show starts now");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Turfpath | Be The Show", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Halftime show starts now", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void playsSoundCommands() throws Exception {
        activity = launch("000001", server.url());
        await("set-up", () -> CyroDor.fixtureList.size() == 2);
        String horn = content("000001", "Sounds/horn.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(horn), new ShadowMediaPlayer.MediaInfo(1000, 0));

        udp("snd:" + horn);
        await("sound", () -> shadowOf(CyroDor.mp).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(horn), shadowOf(CyroDor.mp).getDataSource());
        assertTrue(server.requests.contains("HEAD /Content/Accounts/000001/Sounds/horn.mp3"));
    }

    @Test
    public void actsOnLightingPackets() throws Exception {
        activity = launch("000001", server.url());
        await("set-up", () -> CyroDor.fixtureList.size() == 2);
        Camera camera = openTorch();

        udp("U:1;M:255,255,0,0,0,255,0,255,0,0");
        await("colour", () -> background() == Color.RED);

        udp("U:1;M:210,0,0,255,8,255,0,0,0,0");
        await("fading blue", () -> Color.red(background()) == 0 && Color.blue(background()) > 0 && Color.blue(background()) < 255);

        udp("U:1;M:7,0,0,0,3");
        String effect = content("000001", "Images/7/3.gif");
        await("effect image", () -> CyroDor.getCachedBitmap(effect) != null);

        String sound = content("000001", "Sounds/45/2.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        udp("U:1;M:45,0,0,0,2");
        await("effect sound", () -> shadowOf(CyroDor.mp).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(sound), shadowOf(CyroDor.mp).getDataSource());

        udp("U:1;M:251,255,255,255,255");
        await("torch on", () -> Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode()));
        udp("U:1;M:251,255,255,255,0");
        await("torch off", () -> Camera.Parameters.FLASH_MODE_OFF.equals(camera.getParameters().getFlashMode()));

        udp("U:1;M:0,0,0,0,0");
        await("black", () -> !ShowController.active && background() == Color.BLACK);
        assertEquals(0, ShowController.effectId);
    }

    @Test
    public void ignoresAPacketForAnotherUniverse() throws Exception {
        activity = launch("000001", server.url());
        await("set-up", () -> CyroDor.fixtureList.size() == 2);
        udp("U:1;M:255,0,255,0,0");
        await("green", () -> background() == Color.GREEN);

        udp("U:2;M:255,255,0,0,0");
        await("packet read", () -> ShowController.lastCommand.startsWith("U:2"));
        Thread.sleep(200);
        frame();
        assertEquals(Color.GREEN, background());
    }

    @Test
    public void unreachableContentServerLeavesTheWaitingText() throws Exception {
        int closedPort;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        activity = launch("000001", "http://127.0.0.1:" + closedPort + "/");
        await("waiting text", () -> "//Waiting for the Test showto start//".contentEquals(CyroDor.waitingText.getText()));
        Thread.sleep(200);
        frame();
        assertEquals(0, CyroDor.slideList.size());
        assertEquals(0, CyroDor.fixtureList.size());
    }
}
