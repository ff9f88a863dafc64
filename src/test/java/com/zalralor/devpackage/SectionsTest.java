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
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.devpackage.attendees.AttendeesActivity;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.startup.MainTest;
import com.zalralor.devpackage.topusers.TopUsersActivity;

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

/** the reading sections: a tap on each one's tab shows the stand-in's items; a tap on an item its detail */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp") // the screens' generated layouts stack every view: a tall screen holds them
public class SectionsTest {
    private AppBackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new AppBackendServer();
        ConfigHelper.server = backend.url();
        ConfigHelper.nullify();
        ConfigManager.nullify();
        // Android creates the manifest's providers as the app starts (Facebook's initialises its SDK)
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.turfpath.app_23335.FacebookInitProvider");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** starts the app, taps the launcher tab named `tab`, and builds the screen it starts */
    private static Activity open(String tab, Class<? extends Activity> expected) throws Exception {
        View home = MainTest.startHome().getWindow().getDecorView();
        Thread.sleep(2100); // HomeActivity ignores taps for two seconds after it is made
        View button = null;
        for (View b : MainTest.find(home, LauncherButton.class, new ArrayList<>()))
            if (!MainTest.find(b, TextView.class, new ArrayList<>()).isEmpty()
                    && tab.equals(((TextView) MainTest.find(b, TextView.class, new ArrayList<>()).get(0)).getText().toString()))
                button = b;
        assertNotNull("a launcher tab " + tab, button);
        button.performClick();
        return started(expected);
    }

    /** builds the screen the app started last, which must be `expected` */
    private static Activity started(Class<? extends Activity> expected) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen is started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** idles until the screen shows a text view reading `text`, for up to 10 s; returns it */
    private static TextView shown(Activity activity, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (View view : MainTest.find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
                if (text.equals(((TextView) view).getText().toString()) && view.isShown()) return (TextView) view;
            Thread.sleep(10);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " shows no \"" + text + "\"");
    }

    @Test
    public void musicTabListsTheTracks() throws Exception {
        Activity music = open("Music", MusicActivity.class);
        shown(music, "Opening Song");
        shown(music, "Night Drive");
    }

    @Test
    public void aTapOnATrackOpensItsDetail() throws Exception {
        Activity music = open("Music", MusicActivity.class);
        ((View) shown(music, "Night Drive").getParent()).performClick();
        Activity detail = started(MusicDetailActivity.class);
        shown(detail, "On the road");
    }

    @Test
    public void showsTabListsTheEvents() throws Exception {
        Activity shows = open("Shows", EventsListActivity.class);
        shown(shows, "Spring Tour Opener");
        shown(shows, "Harbour Night");
    }

    @Test
    public void aTapOnAnEventOpensItsDetail() throws Exception {
        Activity shows = open("Shows", EventsListActivity.class);
        ((View) shown(shows, "Harbour Night").getParent()).performClick();
        Activity detail = started(EventDetailActivity.class);
        shown(detail, "Boston, MA, Pier Stage"); // its place and date head the screen; the rest is web content
    }

    @Test
    public void aTapOnALinkOfTheProfileTabOpensItsPage() throws Exception {
        Activity links = open("Links", LinksActivity.class);
        shown(links, "Official site");
        ((View) shown(links, "Fan club").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/fanclub", page.getStringExtra("url"));
    }

    @Test
    public void directoryTabShowsTheItemsAndATapOpensOne() throws Exception {
        Activity directory = open("Directory", DirectoryCoverflowActivity.class);
        shown(directory, "Main Stage");
        CoverFlow flow = directory.findViewById(R.id.coverflow);
        flow.performItemClick(flow.getChildAt(0), 0, 0);
        Activity detail = started(ItemsDetailActivity.class);
        shown(detail, "Main Stage");
    }

    @Test
    public void attendeesTabListsTheAttendees() throws Exception {
        Activity attendees = open("Attendees", AttendeesActivity.class);
        shown(attendees, "Ada Lovelace");
        shown(attendees, "Bletchley");
    }

    @Test
    public void topUsersTabListsTheFans() throws Exception {
        Activity top = open("Top Fans", TopUsersActivity.class);
        shown(top, "rockfan");
        shown(top, "drummergirl");
    }
}
