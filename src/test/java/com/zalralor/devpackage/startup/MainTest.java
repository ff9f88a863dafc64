package com.zalralor.devpackage.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.news.NewsListFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import appbackend.AppBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MainTest {
    private AppBackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new AppBackendServer();
        ConfigHelper.server = backend.url();
        ConfigHelper.nullify();
        ConfigManager.nullify();
       
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** runs the main looper and the background tasks until an activity is started, for up to 30 s */
    private static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    /** Main started against the stand-in; the HomeActivity it starts, its launcher built */
    public static HomeActivity startHome() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        Intent home = nextStarted();
        assertNotNull("Main starts a screen", home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(10); }
        return controller.get();
    }

    public static List<View> find(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    @Test
    public void startLoadsTheConfigAndHomeShowsOneLauncherButtonPerTab() throws Exception {
        View root = startHome().getWindow().getDecorView();
        assertEquals(((com.dd.plist.NSArray) backend.config().objectForKey("tabs")).count(),
                find(root, LauncherButton.class, new ArrayList<>()).size());
    }

    @Test
    public void tapOnATabOpensItsSection() throws Exception {
        View root = startHome().getWindow().getDecorView();
        Thread.sleep(2100); // HomeActivity ignores taps for two seconds after it is made
        find(root, LauncherButton.class, new ArrayList<>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent section = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap starts a screen", section);
        assertEquals(NewsActivity.class.getName(), section.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, section).setup().get();
        int listed = 0;
        for (int i = 0; i < 100 && listed == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            for (Fragment fragment : news.getSupportFragmentManager().getFragments())
                if (fragment instanceof NewsListFragment) listed = ((NewsListFragment) fragment).getAdapter().getItemCount();
        }
        assertEquals("the news the stand-in holds", 3, listed);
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
