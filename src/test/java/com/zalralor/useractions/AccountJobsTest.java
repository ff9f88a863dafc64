package com.zalralor.useractions;

import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.nextStarted;
import static com.zalralor.RunningApp.shown;
import static com.zalralor.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;

import com.zalralor.RunningApp;
import com.zalralor.config.ConfigHelper;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.rover.RoverActivity;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import appbackend.AccountContent;
import appbackend.AppBackendServer;

/** The account side, run from the app's start against the backend stand-in (issue 17). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountJobsTest {
    @Rule public final RunningApp app = new RunningApp();

    private String logins() {
        Object count = app.backend.content.get("band/logins").objectForKey(ConfigHelper.get().getDeviceId());
        return count == null ? null : count.toString();
    }

    @Test
    public void eachStartIsRecordedByTheBackend() throws Exception {
        app.home();
        waitFor("the start is recorded", () -> "1".equals(logins()));
        Robolectric.buildActivity(Main.class).setup(); // the app started again
        nextStarted();
        waitFor("the second start is recorded", () -> "2".equals(logins()));
    }

    /** what the WebView does with the login page: loads it, and the user's tap on Allow starts the next page */
    private static void allowOnLoginPage(FoursquareLoginActivity login) throws Exception {
        WebView web = (WebView) RunningApp.find(login.getWindow().getDecorView(), WebView.class).get(0);
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher allow = Pattern.compile("href=\"([^\"]+)\">Allow<").matcher(page);
        assertTrue("the login page offers Allow", allow.find());
        shadowOf(web).getWebViewClient().onPageStarted(web, allow.group(1), null);
    }

    @Test
    public void aFoursquareLoginFromAShowLetsTheUserCheckIn() throws Exception {
        Activity shows = app.open("Shows", EventsListActivity.class);
        tap(shown(shows, "Spring Tour Opener"));
        EventDetailActivity detail = build(EventDetailActivity.class, nextStarted());
        // nothing in the app starts the login screen; the detail screen handles its result (221)
        detail.startActivityForResult(new Intent(detail, FoursquareLoginActivity.class), 221);
        Intent loginIntent = nextStarted();
        FoursquareLoginActivity login = build(FoursquareLoginActivity.class, loginIntent);
        allowOnLoginPage(login);
        waitFor("the login is verified and the screen done", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(detail).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        Intent venues = nextStarted(); // the detail screen's answer to the login: the venues to check in at
        assertEquals(VenuesActivity.class.getName(), venues.getComponent().getClassName());
        assertEquals("foursquare", venues.getStringExtra("type"));
        AppBackendServer.Request verify = app.backend.received.stream()
                .filter(r -> r.path.equals("foursquareconnect/verify")).findFirst().get();
        assertEquals(PreferenceManager.get().getString("token"), verify.params.get("token"));
    }

    /** a tap on the row that holds the view */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** the music player's service, bound as Android binds it: Robolectric needs the binder registered */
    private static MediaPlayerService playerService() {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 100)); // each track 3 min
        return service;
    }

    @Test
    public void aTrackTappedInTheMusicTabPlaysAndThePlayerControlsIt() throws Exception {
        MediaPlayerService service = playerService();
        AccountContent.autoplay(app.backend);
        app.home();
        waitFor("the start music is read and the player bound", () -> MediaPlayerTask.isMediaStreamerBound()
                && app.backend.received.stream().anyMatch(r -> r.path.equals("music/autoplay")));
        assertTrue(PreferenceManager.get().getBoolean("is_music_at_startup"));
        MusicActivity music = app.open("Music", MusicActivity.class);
        View row = shown(music, "Opening Song");
        while (row.findViewById(R.id.status_layout) == null) row = (View) row.getParent();
        row.findViewById(R.id.status_layout).performClick();
        Intent notifying = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        MediaPlayerNotificationService notification = Robolectric.buildService(MediaPlayerNotificationService.class, notifying).create().get();
        waitFor("the track plays", service::isPlaying);
        assertEquals("Opening Song", service.getCurrentPlayingItem().getValue(R.string.K_TITLE));
        assertEquals(notification.getString(R.string.now_playing) + " Opening Song - The Band",
                String.valueOf(shadowOf(notification).getLastForegroundNotification().tickerText));

        MediaPlayerLayout player = app.home().findViewById(R.id.media_player);
        player.findViewById(R.id.button_play).performClick();
        assertTrue(service.isPaused());
        player.findViewById(R.id.button_play).performClick();
        assertTrue(service.isPlaying());
        player.findViewById(R.id.button_next).performClick();
        waitFor("the next track plays", () -> service.isPlaying()
                && "Night Drive".equals(service.getCurrentPlayingItem().getValue(R.string.K_TITLE)));
    }

    /** Resources of a client's build with Rover enabled */
    @Implements(Resources.class)
    public static class RoverBuild extends ShadowResources {
        @RealObject Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            return id == R.string.rover_enabled ? "1" : Reflector.reflector(TextReflector.class, real).getText(id);
        }
    }

    @ForType(Resources.class)
    interface TextReflector {
        @Direct
        CharSequence getText(int id);
    }

    @Test
    @Config(shadows = RoverBuild.class)
    public void theRoverIconOpensTheEmptyInbox() throws Exception {
        View icon = app.home().findViewById(R.id.rover_icon_layout);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        RoverActivity rover = build(RoverActivity.class, nextStarted());
        shown(rover, rover.getString(R.string.empty_content_title));
        assertEquals(View.GONE, rover.findViewById(R.id.progress_component_large).getVisibility());
    }
}
