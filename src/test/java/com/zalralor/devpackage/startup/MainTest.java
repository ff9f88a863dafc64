package com.zalralor.devpackage.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralor.RunningApp;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.news.NewsListFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void startLoadsTheConfigAndHomeShowsOneLauncherButtonPerTab() throws Exception {
        View root = app.home().getWindow().getDecorView();
        assertEquals(((com.dd.plist.NSArray) app.backend.config().objectForKey("tabs")).count(),
                RunningApp.find(root, LauncherButton.class).size());
    }

    @Test
    public void tapOnATabOpensItsSection() throws Exception {
        NewsActivity news = app.open("News", NewsActivity.class);
        int[] listed = {0};
        RunningApp.waitFor("the news are listed", () -> {
            for (Fragment fragment : news.getSupportFragmentManager().getFragments())
                if (fragment instanceof NewsListFragment) listed[0] = ((NewsListFragment) fragment).getAdapter().getItemCount();
            return listed[0] > 0;
        });
        assertEquals("the news the stand-in holds", 3, listed[0]);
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
