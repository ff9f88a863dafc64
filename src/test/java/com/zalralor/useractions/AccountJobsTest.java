package com.zalralor.useractions;

import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.nextStarted;
import static com.zalralor.RunningApp.shown;
import static com.zalralor.RunningApp.signIn;
import static com.zalralor.RunningApp.tap;
import static com.zalralor.RunningApp.tapIcon;
import static com.zalralor.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.zalralor.RunningApp;
import com.zalralor.config.ConfigHelper;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.recentactivity.RecentActivityHelpActivity;
import com.zalralor.devpackage.rover.RoverActivity;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.devpackage.topusers.TopUsersActivity;
import com.zalralor.devpackage.user.FoursquareLoginActivity;
import com.zalralor.devpackage.user.FriendsListActivity;
import com.zalralor.devpackage.user.TwitterFriendsInviteListActivity;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.devpackage.user.UserSettingsActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.views.MessageDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import appbackend.AccountContent;
import appbackend.AppBackendServer;

/** The account side, run from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountJobsTest {
    @Rule public final RunningApp app = new RunningApp();

    private String logins() {
        Object count = app.backend.content.get("band/logins").objectForKey(ConfigHelper.get().getDeviceId());
        return count == null ? null : count.toString();
    }

    @Test
    public void myProfileFromTheRecentActivityInfoOpensTheAccount() throws Exception {
        app.backend.tab("RecentActivity", "Recent activity");
        tapIcon(app.open("Recent activity", RecentActivitiesListActivity.class), R.string.ic_help);
        RecentActivityHelpActivity info = build(RecentActivityHelpActivity.class, nextStarted());
        signIn(info);
        shown(info, info.getString(R.string.my_profile)).performClick();
        Intent bare = nextStarted();
        assertNull("started with no extras", bare.getExtras());
        UserAccountActivity account = build(UserAccountActivity.class, bare);
        shown(account, "Jo");
    }

    /** the settings screen's row titled `title` (waited for on screen) and its check box */
    private static CheckBox setting(UserSettingsActivity settings, String title) throws InterruptedException {
        View row = shown(settings, title);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        return (CheckBox) row.findViewById(android.R.id.checkbox);
    }

    private long requests(String path) {
        synchronized (app.backend) {
            return app.backend.received.stream().filter(r -> r.path.equals(path)).count();
        }
    }

    /** the account screen's Settings, opened as a tap on it opens them, once they have read the account */
    private ActivityController<UserSettingsActivity> openSettings(UserAccountActivity account) throws InterruptedException {
        long reads = requests("user/account");
        tap(shown(account, account.getString(R.string.settings)));
        ActivityController<UserSettingsActivity> settings = Robolectric.buildActivity(UserSettingsActivity.class, nextStarted()).setup();
        waitFor("the settings read the account", () -> requests("user/account") > reads);
        RunningApp.idle(3);
        return settings;
    }

    @Test
    public void aSettingChangedIsPostedOnLeavingTheSettingsAndTheirReReadShowsIt() throws Exception {
        UserAccountActivity account = app.open("My account", UserAccountActivity.class);
        signIn(account);
        ActivityController<UserSettingsActivity> settings = openSettings(account);
        CheckBox messaging = setting(settings.get(), "Direct messaging");
        assertFalse(messaging.isChecked());
        View row = (View) messaging.getParent();
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        RunningApp.idle(2);
        assertTrue(setting(settings.get(), "Direct messaging").isChecked());
        settings.pause().stop().destroy(); // the user leaves
        waitFor("the change is posted", () -> requests("user/update") == 2); // after the sign-in's
        AppBackendServer.Request update = app.backend.received.stream().filter(r -> r.path.equals("user/update")).reduce((a, b) -> b).get();
        assertEquals("true", update.params.get("direct_messaging"));

        UserSettingsActivity again = openSettings(account).get();
        assertTrue("the re-read shows it", setting(again, "Direct messaging").isChecked());
    }

    /** a tap on the list's row labelled `label`, scrolled to as a user scrolls to it */
    private static void tapRow(Activity screen, ListView list, String label) throws InterruptedException {
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Map && label.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("label")))
                list.setSelection(i);
        tap(shown(screen, label));
    }

    @Test
    public void myAccountShowsAStatusPostedAfterTheReReadAndListsItsFriends() throws Exception {
        UserAccountActivity account = app.open("My account", UserAccountActivity.class);
        signIn(account);
        shown(account, "Jo");
        tap(account.findViewById(R.id.status_tv));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.status_edit)).setText("On my way to the show");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(account, "On my way to the show");

        ListView list = account.findViewById(R.id.user_info_list);
        tapRow(account, list, account.getString(R.string.friends_following));
        shown(build(FriendsListActivity.class, nextStarted()), "Sam");
        tapRow(account, list, account.getString(R.string.friends_followers));
        shown(build(FriendsListActivity.class, nextStarted()), "Sam");
        tapRow(account, list, account.getString(R.string.friends_blocked));
        shown(build(FriendsListActivity.class, nextStarted()), "drummergirl");
    }

    @Test
    public void aTopFanFollowedUnfollowedBlockedAndUnblockedShowsEachAfterTheProfilesReRead() throws Exception {
        signIn(app.open("My account", UserAccountActivity.class));
        tap(shown(build(TopUsersActivity.class, app.tapTab("Top Fans")), "rockfan"));
        UserProfileActivity profile = build(UserProfileActivity.class, nextStarted());
        shown(profile, "rockfan");
        shown(profile, profile.getString(R.string.follow)).performClick();
        shown(profile, profile.getString(R.string.unfollow));
        ListView list = profile.findViewById(R.id.user_info_list);
        tapRow(profile, list, profile.getString(R.string.friends_followers)); // the fan's followers: the signed-in fan
        FriendsListActivity followers = build(FriendsListActivity.class, nextStarted());
        tap(shown(followers, "Jo"));
        shown(build(UserProfileActivity.class, nextStarted()), "Jo");

        list.setSelection(0);
        shown(profile, profile.getString(R.string.unfollow)).performClick();
        shown(profile, profile.getString(R.string.follow));
        list.setSelection(list.getCount() - 1);
        shown(profile, profile.getString(R.string.block)).performClick();
        list.setSelection(list.getCount() - 1);
        shown(profile, profile.getString(R.string.unblock)).performClick();
        list.setSelection(list.getCount() - 1);
        shown(profile, profile.getString(R.string.block));
    }

    @Test
    public void theProfileTabShowsTheSignedInFansOwnProfileWithoutFollowButtons() throws Exception {
        app.backend.tab("MRUser", "Profile");
        signIn(app.open("My account", UserAccountActivity.class));
        UserProfileActivity own = build(UserProfileActivity.class, app.tapTab("Profile"));
        shown(own, "Jo");
        assertEquals(View.GONE, own.findViewById(R.id.button_container_wrapper).getVisibility());
    }

    @Test
    public void anEmptyStatusPostedLeavesTheStatusShown() throws Exception {
        UserAccountActivity account = app.open("My account", UserAccountActivity.class);
        signIn(account);
        tap(shown(account, "Front row tonight"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.status_edit)).setText("  ");
        long reads = requests("user/account");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the empty status posted and the account re-read", () -> requests("status/post") == 1 && requests("user/account") > reads
                && account.findViewById(R.id.progress_component_large).getVisibility() == View.GONE);
        shown(account, "Front row tonight"); // a status is shown only when there is one (populateStatus)
    }

    @Test
    public void theInviteListSaysThereIsNobodyToInviteWithoutTwitterFollowers() throws Exception {
        app.backend.config().put("socialServices", new NSArray(new NSString("twitter"), new NSString("facebook")));
        UserAccountActivity account = app.open("My account", UserAccountActivity.class);
        signIn(account);
        PreferenceManager.get().setBoolean("isLoggedInTwitter", true); // signed in to Twitter before
        tapRow(account, account.findViewById(R.id.user_info_list), account.getString(R.string.invite_friends));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0); // Twitter
        TwitterFriendsInviteListActivity invite = build(TwitterFriendsInviteListActivity.class, nextStarted());
        // Twitter Kit's stand-in has no session: no followers to list
        shown(invite, invite.getString(R.string.no_results_found_title_invite));
        shown(invite, invite.getString(R.string.no_results_found_body_invite));
    }

    /** the notifications' texts */
    private static List<String> notified() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().stream().map(n -> String.valueOf(n.tickerText)).collect(Collectors.toList());
    }

    @Test
    public void offlineCachingKeepsEveryListedSectionAndACachedOneShowsWithTheBackendStopped() throws Exception {
        app.backend.config().put("offline_mode", "all");
        List<NSObject> tabs = new ArrayList<>(); // a client's few sections: the batch waits 3 s a step
        for (NSObject tab : ((NSArray) app.backend.config().objectForKey("tabs")).getArray())
            if (List.of("News", "Topics", "Photos", "Music").contains(((NSDictionary) tab).objectForKey("tab_display_name").toString()))
                tabs.add(tab);
        app.backend.config().put("tabs", new NSArray(tabs.toArray(new NSObject[0])));
        playerService(); // a start that finds music binds the player's service
        HomeActivity home = app.home();
        MessageDialogFragment prompt = null;
        for (Fragment shown : home.getSupportFragmentManager().getFragments())
            if (shown instanceof MessageDialogFragment && home.getString(R.string.offline_caching_question)
                    .equals(String.valueOf(shown.getArguments().getCharSequence("MESSAGE_KEY")))) prompt = (MessageDialogFragment) shown;
        ((androidx.appcompat.app.AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String finished = home.getString(R.string.downloading_content_finished);
        for (long start = System.currentTimeMillis(); !notified().contains(finished) && System.currentTimeMillis() - start < 120_000; )
            RunningApp.idle(10);
        assertTrue("the batch's notification: " + notified(), notified().contains(finished));
        assertTrue("the batch marked finished", PreferenceManager.get().getBoolean("batchDownloadFinished"));
        for (String path : List.of("categories", "categories/section", "news", "news/detail", "photos", "music", "music/detail"))
            assertTrue("fetched " + path, requests(path) > 0);

        app.backend.stop();
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(Main.class).setup(); // the app started again, offline
        HomeActivity offline = build(HomeActivity.class, nextStarted());
        RunningApp.idle(100); // its start tasks, the launcher among them, run 4 s in
        Thread.sleep(2100); // the launcher ignores taps for two seconds
        for (View button : RunningApp.find(offline.getWindow().getDecorView(), LauncherButton.class))
            if (RunningApp.texts(button).contains("News")) button.performClick();
        NewsActivity news = build(NewsActivity.class, nextStarted());
        shown(news, "Tour announced");
        shown(news, "Backstage notes");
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

    /** the music player's service (the start binds it), its tracks playable: each 3 min */
    private MediaPlayerService playerService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 100));
        return app.player;
    }

    /** a tap on the track's play button in the Music screen's list: the section's tracks, from that one */
    private static void play(MusicActivity music, String title) throws InterruptedException {
        View row = shown(music, title);
        while (row.findViewById(R.id.status_layout) == null) row = (View) row.getParent();
        row.findViewById(R.id.status_layout).performClick();
    }

    /** the screen's player bar shows the track's title, laid out and on screen; the bar */
    private static View barShows(Activity screen, String title) throws InterruptedException {
        View bar = screen.findViewById(R.id.media_player);
        TextView text = bar.findViewById(R.id.song_title);
        waitFor(screen.getClass().getSimpleName() + "'s player bar shows " + title, () -> title.equals(text.getText().toString())
                && RunningApp.onScreen(text));
        return bar;
    }

    /** a tap on a bar's button that is on screen */
    private static void tapShown(View bar, int button) {
        View view = bar.findViewById(button);
        assertTrue(RunningApp.onScreen(view));
        view.performClick();
    }

    @Test
    public void startMusicPlaysInTheHomeBarAndTheMusicScreensBarPlaysTheNextTrack() throws Exception {
        MediaPlayerService service = playerService();
        AccountContent.autoplay(app.backend); // the first track flagged to play at start
        View home = barShows(app.home(), "Opening Song");
        assertTrue(service.isPlaying());
        tapShown(home, R.id.button_play);
        assertTrue(service.isPaused());
        tapShown(home, R.id.button_play);
        assertTrue(service.isPlaying());
        MediaPlayerNotificationService notification = Robolectric.buildService(MediaPlayerNotificationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().get();

        MusicActivity music = app.open("Music", MusicActivity.class);
        barShows(music, "Opening Song");
        play(music, "Night Drive"); // the section's three tracks, from the second
        View bar = barShows(music, "Night Drive");
        waitFor("the track plays", service::isPlaying);
        assertEquals(notification.getString(R.string.now_playing) + " Night Drive - The Band",
                String.valueOf(shadowOf(notification).getLastForegroundNotification().tickerText));
        assertEquals("its tap opens the track", MusicDetailActivity.class.getName(), shadowOf(
                shadowOf(notification).getLastForegroundNotification().contentIntent).getSavedIntent().getComponent().getClassName());
        tapShown(bar, R.id.button_next);
        barShows(music, "Encore");
        waitFor("the next track plays", service::isPlaying);
        assertEquals("Encore", service.getCurrentPlayingItem().getValue(R.string.K_TITLE));
        NotificationManager manager = (NotificationManager) notification.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(notification.getString(R.string.now_playing) + " Encore - The Band",
                String.valueOf(shadowOf(manager).getNotification(MediaPlayerNotificationService.TAG.hashCode()).tickerText));
    }

    @Test
    public void withoutStartMusicATrackTappedInTheMusicTabPlaysAndTheBarsTitleOpensIt() throws Exception {
        MediaPlayerService service = playerService(); // the sample serves no music/autoplay
        MusicActivity music = app.open("Music", MusicActivity.class);
        shown(music, "Night Drive");
        assertFalse("no bar before a track plays", RunningApp.onScreen(music.findViewById(R.id.media_player)));
        play(music, "Night Drive");
        View bar = barShows(music, "Night Drive");
        waitFor("the track plays", service::isPlaying);
        tapShown(bar, R.id.song_title);
        MusicDetailActivity detail = build(MusicDetailActivity.class, nextStarted());
        assertEquals("12", detail.getIntent().getStringExtra("guid"));
        shown(detail, "Night Drive");
        assertTrue(RunningApp.texts(detail.getWindow().getDecorView()).contains("On the road")); // its lyrics tab
        tapShown(barShows(detail, "Night Drive"), R.id.button_next);
        tapShown(barShows(detail, "Encore"), R.id.song_title); // the screen shows the bar's track
        waitFor("its lyrics tab shows the track's", () -> RunningApp.texts(detail.getWindow().getDecorView()).contains("One more time"));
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
        assertTrue("the icon is on screen", RunningApp.onScreen(icon));
        icon.performClick();
        RoverActivity rover = build(RoverActivity.class, nextStarted());
        shown(rover, rover.getString(R.string.empty_content_title));
        assertEquals(View.GONE, rover.findViewById(R.id.progress_component_large).getVisibility());
    }
}
