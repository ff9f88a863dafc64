package com.zalralor.devpackage;

import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.nextStarted;
import static com.zalralor.RunningApp.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zalralor.RunningApp;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventsSessionsListActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.photos.PhotocardsActivity;
import com.zalralor.devpackage.photos.PhotocardsCameraActivity;
import com.zalralor.devpackage.photos.PhotocardsGalleryFragment;
import com.zalralor.devpackage.photos.PhotocardsPhotosFragment;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.videos.BrightCoveActivity;
import com.zalralor.devpackage.videos.GenericVideoActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.devpackage.videos.VideoListActivity;
import com.zalralor.devpackage.videos.YouTubeActivity;
import com.zalralor.views.ActionButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import appbackend.AppBackendServer;

/** the feed-like sections, from the launcher on the default phone screen: a tab shows the stand-in's items, a tap opens one */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FeedSectionsTest {
    @Rule public final RunningApp app = new RunningApp();

    /** the first of the view's parents that is a `type` */
    private static <T> T parent(View view, Class<T> type) {
        while (!type.isInstance(view)) view = (View) view.getParent();
        return type.cast(view);
    }

    /** a tap on the row of a list view that holds the view */
    private static void tapRow(View view) {
        ListView list = parent((View) view.getParent(), ListView.class);
        while (view.getParent() != list) view = (View) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
    }

    @Test
    public void sessionsTabListsTheShowsByDayAndATapOpensOne() throws Exception {
        Activity sessions = app.open("Sessions", EventsSessionsListActivity.class);
        shown(sessions, "Spring Tour Opener");
        View harbour = shown(sessions, "Harbour Night");
        RecyclerView list = parent(harbour, RecyclerView.class);
        StickyRecyclerHeadersDecoration days = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof StickyRecyclerHeadersDecoration) days = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(i);
        assertEquals("Wednesday, April 10, 2030", RunningApp.texts(days.getHeaderView(list, 0)).get(0));
        assertEquals("Thursday, May 2, 2030", RunningApp.texts(days.getHeaderView(list, 1)).get(0));
        RunningApp.tap(harbour);
        shown(build(EventDetailActivity.class, nextStarted()), "Boston, MA, Pier Stage");
    }

    @Test
    public void aSearchListsWhatTheBackendFindsAndAResultOpensIt() throws Exception {
        SearchResultsActivity search = app.open("Search", SearchResultsActivity.class);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("harbour", true);
        tapRow(shown(search, "Harbour Night"));
        shown(build(EventDetailActivity.class, nextStarted()), "Boston, MA, Pier Stage");
    }

    @Test
    public void aSearchFromTheHomeIconThatFindsNothingSaysSo() throws Exception {
        HomeActivity home = app.home();
        assertTrue("the icon is on screen", RunningApp.onScreen(home.findViewById(R.id.search_icon_layout)));
        home.findViewById(R.id.search_icon_layout).performClick();
        SearchResultsActivity search = build(SearchResultsActivity.class, nextStarted());
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("polka", true);
        RunningApp.waitFor("the no-results toast", () -> search.getString(R.string.no_search_results).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("polka", app.backend.received.get(app.backend.received.size() - 1).params.get("q"));
        assertEquals(0, ((ListView) search.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void theRecentActivityIconListsTheOfficialItemsAndOneOpensItsContent() throws Exception {
        HomeActivity home = app.home();
        assertTrue("the icon is on screen", RunningApp.onScreen(home.findViewById(R.id.recent_activities_icon)));
        home.findViewById(R.id.recent_activities_icon).performClick();
        RecentActivitiesListActivity recent = build(RecentActivitiesListActivity.class, nextStarted());
        View track = shown(recent, "New track: Opening Song");
        while (track.findViewById(R.id.icon_official) == null) track = (View) track.getParent();
        assertEquals(recent.getString(R.string.ic_activity_audio), ((TextView) track.findViewById(R.id.icon_official)).getText().toString());
        shown(recent, "New show: Spring Tour Opener");
        tapRow(shown(recent, "Austin, Apr 10"));
        shown(build(EventDetailActivity.class, nextStarted()), "Austin, TX, Stubb's");
    }

    @Test
    public void theRecentActivityTabListsTheFansPostsAndOneOpensItsReplies() throws Exception {
        RecentActivitiesListActivity recent = app.open("Recent activity", RecentActivitiesListActivity.class);
        RunningApp.tapTabOf(recent, recent.getString(R.string.user).toUpperCase());
        tapRow(shown(recent, "Great show last night!"));
        CommentsRepliesActivity replies = build(CommentsRepliesActivity.class, nextStarted());
        shown(replies, "Great show last night!"); // the comment, read from the stand-in, heads its replies
        shown(replies, "Sam");
    }

    /** the grid of the fragment, once it shows `count` pictures the stand-in's image service drew (not the 1×1 placeholder) */
    private static GridView pictures(Fragment fragment, int count) throws InterruptedException {
        GridView grid = fragment.getView().findViewById(R.id.photos_grid);
        RunningApp.waitFor(count + " pictures on screen", () -> {
            int shown = 0;
            for (View cell : RunningApp.find(grid, ImageView.class)) {
                Drawable picture = ((ImageView) cell).getDrawable();
                if (picture != null && picture.getIntrinsicWidth() > 1 && cell.getGlobalVisibleRect(new Rect())) shown++;
            }
            return shown == count;
        });
        return grid;
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void photocardsTabShowsTheCardsAndTheGalleryWhosePhotoOpens() throws Exception {
        PhotocardsActivity photocards = app.open("Photocards", PhotocardsActivity.class);
        pictures(fragment(photocards, PhotocardsGalleryFragment.class), 2);
        RunningApp.tapTabOf(photocards, photocards.getString(R.string.gallery).toUpperCase());
        GridView gallery = pictures(fragment(photocards, PhotocardsPhotosFragment.class), 1);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        shown(build(PhotosGalleryActivity.class, nextStarted()), "Sam at the Spring Tour Opener");
    }

    @Test
    public void aPictureTakenInACardIsPostedAndListedInTheGallery() throws Exception {
        // a phone with a rear camera, the camera and storage permitted
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotocardsActivity photocards = app.open("Photocards", PhotocardsActivity.class);
        GridView cards = pictures(fragment(photocards, PhotocardsGalleryFragment.class), 2);
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        PhotocardsCameraActivity camera = build(PhotocardsCameraActivity.class, nextStarted());
        View capture = camera.findViewById(R.id.capture_btn);
        RunningApp.waitFor("the card's frame is loaded", () -> RunningApp.onScreen(capture));
        // Android creates the preview's surface once it is on screen; Robolectric doesn't: the test tells its holder
        SurfaceView preview = (SurfaceView) RunningApp.find(camera.findViewById(R.id.wrapper), SurfaceView.class).get(0);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
            callback.surfaceCreated(holder);
        capture.performClick();
        View save = camera.findViewById(R.id.share_btn);
        RunningApp.waitFor("the picture is taken", save::isShown);
        save.performClick();
        String question = camera.getString(R.string.post_to_gallery_body);
        RunningApp.waitFor("the post question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor("the picture is posted", () -> camera.getString(R.string.image_uploaded_successfully).equals(ShadowToast.getTextOfLatestToast()));
        AppBackendServer.Request post = app.backend.received.stream().filter(r -> r.path.equals("photocards/post")).findFirst().get();
        assertEquals("1", post.params.get("id"));
        assertTrue("a picture is sent", post.files.get("image").length > 0);
        PhotocardsActivity again = app.open("Photocards", PhotocardsActivity.class);
        RunningApp.tapTabOf(again, again.getString(R.string.gallery).toUpperCase());
        GridView gallery = pictures(fragment(again, PhotocardsPhotosFragment.class), 2);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        shown(build(PhotosGalleryActivity.class, nextStarted()), "Tour frame");
    }

    @Test
    public void aPhotoSharedToTwitterWithoutASessionGoesToThePlainShareChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotocardsActivity photocards = app.open("Photocards", PhotocardsActivity.class);
        RunningApp.tapTabOf(photocards, photocards.getString(R.string.gallery).toUpperCase());
        GridView gallery = pictures(fragment(photocards, PhotocardsPhotosFragment.class), 1);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        PhotosGalleryActivity photo = build(PhotosGalleryActivity.class, nextStarted());
        shown(photo, "Sam at the Spring Tour Opener");
        RunningApp.waitFor("the photo is shown", () -> RunningApp.find(photo.findViewById(R.id.gallery), ImageView.class).stream()
                .anyMatch(image -> ((ImageView) image).getDrawable() != null && ((ImageView) image).getDrawable().getIntrinsicWidth() > 1));
        for (View button : RunningApp.find(photo.getWindow().getDecorView(), ActionButton.class))
            if (((ActionButton) button).getType() == ActionButton.Type.SHARE) button.performClick();
        ListView services = ShadowAlertDialog.getLatestAlertDialog().getListView();
        RunningApp.idle(2);
        assertEquals(List.of(photo.getString(R.string.twitter), photo.getString(R.string.facebook)), RunningApp.texts(services));
        services.performItemClick(services.getChildAt(0), 0, 0);
        Intent chooser = RunningApp.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sam at the Spring Tour Opener", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** the video's detail, opened from its row (at `position`, scrolled to) in the Videos tab */
    private VideoDetailActivity openVideo(String title, int position) throws Exception {
        VideoListActivity videos = app.open("Videos", VideoListActivity.class);
        ListView list = parent(shown(videos, "Live at the hall"), ListView.class);
        list.setSelection(position);
        tapRow(shown(videos, title));
        VideoDetailActivity detail = build(VideoDetailActivity.class, nextStarted());
        shown(detail, title);
        return detail;
    }

    /** a tap on the play mark, which the header around it takes */
    private static void play(VideoDetailActivity detail) {
        View play = detail.findViewById(R.id.play_video);
        assertTrue("the play mark is on screen", RunningApp.onScreen(play));
        RunningApp.tap(play);
    }

    @Test
    public void aVideoFilePlaysInTheAppsPlayerAndThePlayIsCounted() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the app plays a web address only where the phone has something (a browser) that opens one
        String file = app.backend.url() + "/media/live-at-the-hall.mp4";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(file)), browser);
        play(openVideo("Live at the hall", 0));
        build(GenericVideoActivity.class, nextStarted());
        RunningApp.waitFor("the video plays", () -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(file), players.get(0).getDataSource());
        RunningApp.waitFor("the play is counted", () -> "1".equals(FeedSectionsTest.plays(app.backend, "1")));
    }

    private static String plays(AppBackendServer backend, String id) {
        for (Object video : ((com.dd.plist.NSArray) backend.content.get("videos/list").objectForKey("videos")).getArray())
            if (((com.dd.plist.NSDictionary) video).objectForKey("id").toString().equals(id)) {
                Object plays = ((com.dd.plist.NSDictionary) video).objectForKey("plays");
                return plays == null ? null : plays.toString();
            }
        return null;
    }

    @Test
    public void aYouTubeVideoOpensTheYouTubePlayerWhichWithoutItsServiceSaysSo() throws Exception {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.versionCode = 5000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        play(openVideo("Studio session", 1));
        YouTubeActivity player = build(YouTubeActivity.class, nextStarted());
        assertEquals("st9d10", player.getIntent().getStringExtra("videoId"));
        assertEquals(player.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrightcoveVideoOpensItsPlayerWhichSaysTheCatalogIsNotThere() throws Exception {
        play(openVideo("Backstage cut", 2));
        BrightCoveActivity player = build(BrightCoveActivity.class, nextStarted());
        assertEquals("Brightcove catalog not available: video 4242", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** the page the screen's web view was last asked to load, once it has been asked (Robolectric's loads nothing) */
    private static String loaded(Activity screen) throws InterruptedException {
        WebView web = (WebView) RunningApp.find(screen.findViewById(R.id.webview_wrapper), WebView.class).get(0);
        RunningApp.waitFor("a page is loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        View page = (View) web.getParent(); // Robolectric's WebView measures nothing: the area that holds it is what shows
        assertTrue("the page is on screen", web.isShown() && page.getGlobalVisibleRect(new Rect()));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void theStoreTabShowsTheStorePage() throws Exception {
        StoreActivity store = app.open("Store", StoreActivity.class);
        assertEquals(app.backend.url() + "/services/pages/store", loaded(store));
        shown(store, "Store");
    }

    @Test
    public void aDonationStoreOpensItsPageInTheBrowser() throws Exception {
        app.backend.content.get("store").put("donation", "1");
        StoreActivity store = app.open("Store", StoreActivity.class);
        Intent browser = RunningApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.backend.url() + "/services/pages/store", browser.getDataString());
        assertTrue(store.isFinishing());
    }

    @Test
    public void aWebTabShowsItsPage() throws Exception {
        WebActivity web = app.open("Tickets", WebActivity.class);
        assertEquals(app.backend.url() + "/services/pages/tickets", loaded(web));
        shown(web, "Tickets");
    }
}
