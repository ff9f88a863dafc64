package com.zalralor.devpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyDetailActivity;
import com.zalralor.devpackage.music.AlbumDetailActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.startup.MainTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import appbackend.AppBackendServer;

/** the further sections: a tap on each one's tab shows the stand-in's items; a tap on an item its detail */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MoreSectionsTest {
    private AppBackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new AppBackendServer();
        ConfigHelper.server = backend.url();
        ConfigHelper.nullify();
        ConfigManager.nullify();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.turfpath.app_23335.FacebookInitProvider");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity open(String tab, Class<? extends Activity> expected) throws Exception {
        View home = MainTest.startHome().getWindow().getDecorView();
        Thread.sleep(2100);
        View button = null;
        for (View b : MainTest.find(home, LauncherButton.class, new ArrayList<>()))
            if (!MainTest.find(b, TextView.class, new ArrayList<>()).isEmpty()
                    && tab.equals(((TextView) MainTest.find(b, TextView.class, new ArrayList<>()).get(0)).getText().toString()))
                button = b;
        assertNotNull("a launcher tab " + tab, button);
        button.performClick();
        return started(expected);
    }

    private static Activity started(Class<? extends Activity> expected) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen is started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static TextView shown(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (View view : MainTest.find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
                if (text.equals(((TextView) view).getText().toString()) && view.isShown()) {
                    android.graphics.Rect r = new android.graphics.Rect();
                    if (view.getGlobalVisibleRect(r) && r.height() > 0) return (TextView) view;
                }
            Thread.sleep(10);
        }
        StringBuilder b = new StringBuilder();
        for (View view : MainTest.find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
            b.append(" [").append(((TextView) view).getText()).append(' ').append(view.isShown()).append(' ').append(view.getHeight()).append(' ').append(vis(view)).append(']');
        throw new AssertionError(activity.getClass().getSimpleName() + " shows no \"" + text + "\"; has" + b);
    }

    static String vis(View v) { android.graphics.Rect r = new android.graphics.Rect(); boolean b = v.getGlobalVisibleRect(r); int[] l = new int[2]; v.getLocationOnScreen(l); return b + r.toShortString() + l[0] + "," + l[1]; }

    @Test
    public void discographyTabShowsTheAlbumsAndATapOpensOne() throws Exception {
        Activity disc = open("Discography", DiscographyCoverflowActivity.class);
        shown(disc, "First Light");
        CoverFlow flow = disc.findViewById(R.id.coverflow);
        flow.performItemClick(flow.getChildAt(0), 0, 0);
        Activity detail = started(DiscographyDetailActivity.class);
        shown(detail, "Harbour Records");
    }

    @Test
    public void anAlbumOfTheMusicTabOpensWithItsTracks() throws Exception {
        Activity music = open("Music", MusicActivity.class);
        shown(music, "Opening Song");
        ((androidx.viewpager.widget.ViewPager) music.findViewById(R.id.viewpager)).setCurrentItem(1, false); // the ALBUMS tab, swiped to
        ((View) shown(music, "First Light").getParent()).performClick();
        Activity album = started(AlbumDetailActivity.class);
        shown(album, "Opening Song");
        shown(album, "Night Drive");
    }
}
