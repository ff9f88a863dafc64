package com.zalralor.devpackage.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.RunningApp;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.devpackage.videos.VideoListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void startLoadsTheConfigAndHomeShowsTheLaunchersFirstPage() throws Exception {
        for (NSObject tab : ((NSArray) app.backend.config().objectForKey("tabs")).getArray()) // a tab without a button picture
            if ("Topics".equals(((NSDictionary) tab).objectForKey("tab_display_name").toJavaObject())) ((NSDictionary) tab).remove("TAB_BUTTON_IMAGE_URL");
        HomeActivity home = app.home();
        // the stand-in's grid is 3 × 3 a page: the first nine tabs, each button shown once its picture loaded, or at once without one
        List<String> firstPage = List.of("News", "Videos", "Photos", "Roster", "Standings", "Statistics", "Topics", "Backstage", "Fan Wall");
        for (String label : firstPage) RunningApp.shown(home, label);
        assertEquals(firstPage, RunningApp.tabsShown(home)); // the next pages' are off screen
    }

    @Test
    public void newsTabListsTheNewsAndARowOpensItsDetail() throws Exception {
        for (NSObject post : ((NSArray) app.backend.content.get("news").objectForKey("news")).getArray()) // posts with a picture
            ((NSDictionary) post).put("thumbnail", app.backend.url() + "/i/300-300/jpg/news.jpg");
        NewsActivity news = app.open("News", NewsActivity.class);
        RunningApp.waitFor("the rows' pictures loaded and laid out", () -> {
            List<View> pictures = RunningApp.find(news.getWindow().getDecorView(), ImageView.class);
            pictures.removeIf(picture -> picture.getId() != R.id.avatar);
            return !pictures.isEmpty() && pictures.stream().allMatch(p -> ((ImageView) p).getDrawable() != null && !p.isLayoutRequested());
        });
        RunningApp.shown(news, "Tour announced");
        RunningApp.shown(news, "About Album out now");
        RunningApp.shown(news, "3"); // the first post's comment count
        RunningApp.tap(RunningApp.shown(news, "Backstage notes"));
        NewsDetailActivity detail = RunningApp.build(NewsDetailActivity.class, RunningApp.nextStarted());
        assertEquals("3", detail.getIntent().getStringExtra("guid"));
        RunningApp.shown(detail, "Backstage notes");
    }

    @Test
    public void videosTabListsTheVideosAndARowOpensItsDetail() throws Exception {
        VideoListActivity videos = app.open("Videos", VideoListActivity.class);
        View row = RunningApp.shown(videos, "Live at the hall");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        VideoDetailActivity detail = RunningApp.build(VideoDetailActivity.class, RunningApp.nextStarted());
        RunningApp.shown(detail, "Live at the hall");
    }

    @Test
    public void photosTabShowsThePhotosAndATapBringsBackTheirBars() throws Exception {
        PhotosGalleryActivity photos = app.open("Photos", PhotosGalleryActivity.class);
        RunningApp.shown(photos, "1 of 3"); // the first of the stand-in's photos, in the gallery
        RunningApp.idle(20); // the bars fade out after a second
        assertEquals(View.GONE, photos.findViewById(R.id.toolbar).getVisibility());
        Gallery gallery = photos.findViewById(R.id.gallery);
        ImageView picture = gallery.getSelectedView().findViewById(R.id.image);
        RunningApp.waitFor("its picture is on screen", () -> picture.getDrawable() != null && RunningApp.onScreen(picture));
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        RunningApp.shown(photos, "1 of 3");
    }

    /** Resources whose preroll is a non-empty video, as a client's build ships it */
    @org.robolectric.annotation.Implements(android.content.res.Resources.class)
    public static class PrerollResources extends org.robolectric.shadows.ShadowResources {
        @org.robolectric.annotation.RealObject android.content.res.Resources real;

        @org.robolectric.annotation.Implementation
        protected java.io.InputStream openRawResource(int id) {
            if (id == R.raw.preroll) return new java.io.ByteArrayInputStream(new byte[] {0, 0, 0, 24});
            return org.robolectric.util.reflector.Reflector.reflector(ResourcesReflector.class, real).openRawResource(id);
        }
    }

    @org.robolectric.util.reflector.ForType(android.content.res.Resources.class)
    interface ResourcesReflector {
        @org.robolectric.util.reflector.Direct
        java.io.InputStream openRawResource(int id);
    }

    @Test
    @Config(sdk = 35, shadows = PrerollResources.class)
    public void aPrerollPlaysFirstAndHomeFollowsWhenItEnds() throws Exception {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        Intent preroll = RunningApp.nextStarted();
        assertEquals(VideoViewActivity.class.getName(), preroll.getComponent().getClassName());
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(String.valueOf(preroll.getExtras().get("data_extra"))),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, preroll).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("the preroll ends itself", true, video.isFinishing());
        shadowOf(main.get()).receiveResult(preroll, android.app.Activity.RESULT_CANCELED, null);
        Intent home = RunningApp.nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(true, main.get().isFinishing());
    }

    @Test
    public void offlineStartWithNoCachedConfigShowsTheNoConnectionScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView title = main.findViewById(R.id.no_init_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(main.getString(R.string.unable_connect), title.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
