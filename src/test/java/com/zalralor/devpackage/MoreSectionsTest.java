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
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.topusers.TopUsersActivity;
import com.zalralor.devpackage.menus.MenusActivity;
import com.zalralor.devpackage.menus.MenusDetailActivity;
import com.zalralor.devpackage.locations.LocationsDetailActivity;
import com.zalralor.devpackage.locations.LocationsListActivity;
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
        last = backend;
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

    static AppBackendServer last;
    static String received() { StringBuilder b = new StringBuilder(); for (AppBackendServer.Request r : last.received) b.append(r.path).append(r.params).append('\n'); return b.toString(); }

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
        throw new AssertionError(received() + activity.getClass().getSimpleName() + " shows no \"" + text + "\"; has" + b);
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

    @Test
    public void menusTabShowsTheSectionsAndASectionItsItems() throws Exception {
        Activity menus = open("Menus", MenusActivity.class);
        shown(menus, "Drinks");
        shown(menus, "All day");
        ((View) shown(menus, "Drinks").getParent()).performClick();
        Activity section = started(MenusDetailActivity.class);
        shown(section, "Lemonade");
        shown(section, "Coffee");
    }

    @Test
    public void locationsTabListsTheLocationsAndOneOpensWithItsMarker() throws Exception {
        Activity locations = open("Locations", LocationsListActivity.class);
        shown(locations, "Merch Tent");
        ((View) shown(locations, "Box Office").getParent()).performClick();
        Activity detail = started(LocationsDetailActivity.class);
        shown(detail, "9 to 5");
        String marker = "http://maps.google.com/maps?q=1+Main+St+Austin+TX+78701+USA@30.2672,-97.7431";
        android.content.pm.ResolveInfo maps = new android.content.pm.ResolveInfo(); // a maps app on the phone
        maps.activityInfo = new android.content.pm.ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(marker)), maps);
        ((View) shown(detail, "1 Main St Austin, TX, 78701 USA").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(marker, map.getDataString());
    }

    @Test
    public void aSearchOfTheLocationsListsWhatMatches() throws Exception {
        Activity locations = open("Locations", LocationsListActivity.class);
        shown(locations, "Box Office");
        android.widget.SearchView search = locations.findViewById(R.id.search_view);
        ((LocationsListActivity) locations).setSearchView(); // what the toolbar's search icon does
        search.setQuery("merch", true);
        shown(locations, "Merch Tent");
        for (int i = 0; i < 50; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("merch", backend.received.get(backend.received.size() - 1).params.get("search"));
        assertEquals(java.util.List.of("Merch Tent"), texts(locations.findViewById(R.id.recycle_view)));
    }

    private static java.util.List<String> texts(View root) {
        java.util.List<String> t = new ArrayList<>();
        for (View v : MainTest.find(root, TextView.class, new ArrayList<>()))
            if (v.isShown() && ((TextView) v).getText().length() > 0 && ((TextView) v).getText().toString().equals("Merch Tent") | ((TextView) v).getText().toString().equals("Box Office")) t.add(((TextView) v).getText().toString());
        return t;
    }

    @Test
    public void aboutTabShowsTheBio() throws Exception {
        Activity about = open("About", TextActivity.class);
        android.webkit.WebView page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (View v : MainTest.find(about.getWindow().getDecorView(), android.webkit.WebView.class, new ArrayList<>()))
                if (v.isShown() && v.getHeight() > 0 && shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL() != null)
                    page = (android.webkit.WebView) v;
        }
        assertNotNull("the bio's page is shown", page);
        org.junit.Assert.assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The Band formed in Austin in 2020."));
    }

    @Test
    public void copyrightTabShowsTheAppsNameAndCopyright() throws Exception {
        Activity copyright = open("Copyright", CopyrightActivity.class);
        shown(copyright, "Sample App");
        shown(copyright, "(c) 2030 The Band");
    }

    /** the texts of the text views on screen (laid out with a height) */
    private static java.util.List<String> onScreen(Activity activity) {
        java.util.List<String> t = new ArrayList<>();
        for (View v : MainTest.find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            android.graphics.Rect r = new android.graphics.Rect();
            if (v.isShown() && v.getGlobalVisibleRect(r) && r.height() > 0) t.add(((TextView) v).getText().toString());
        }
        return t;
    }

    private java.util.List<String> pagesAsked(String path) {
        java.util.List<String> pages = new ArrayList<>();
        for (AppBackendServer.Request r : backend.received) if (r.path.equals(path)) pages.add(r.params.get("page"));
        return pages;
    }

    @Test
    public void theShowsListAsksForTheNextPageUntilOneIsEmpty() throws Exception {
        Activity shows = open("Shows", EventsListActivity.class);
        shown(shows, "Harbour Night");
        for (int i = 0; i < 30; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(java.util.List.of("1", "2"), pagesAsked("tours"));
    }

    @Test
    public void aSecondPageOfShowsGoesToTheUpcomingTabNotMyEvents() throws Exception {
        ((com.dd.plist.NSDictionary) backend.content.get("tours")).put("shows", new com.dd.plist.NSArray(
                ((com.dd.plist.NSArray) backend.content.get("tours").objectForKey("shows")).getArray()[0],
                ((com.dd.plist.NSArray) backend.content.get("tours").objectForKey("shows")).getArray()[1],
                show("23", "Late Encore")));
        Activity shows = open("Shows", EventsListActivity.class);
        shown(shows, "Late Encore"); // page 2, in the upcoming tab
        androidx.viewpager.widget.ViewPager pager = shows.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false); // My events: none marked going
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        java.util.List<String> mine = onScreen(shows);
        org.junit.Assert.assertFalse(mine.toString(), mine.contains("Late Encore") || mine.contains("Harbour Night"));
    }

    private static com.dd.plist.NSDictionary show(String id, String title) {
        com.dd.plist.NSDictionary show = new com.dd.plist.NSDictionary();
        for (String[] kv : new String[][] {{"guid", id}, {"id", id}, {"title", title}, {"city", "Denver"}, {"state", "CO"},
                {"venue", "Red Rocks"}, {"timestamp", "2030-06-01 20:00:00"}, {"when", "Jun 1"}, {"timezone", "America/Denver"}, {"past", "0"}})
            show.put(kv[0], kv[1]);
        return show;
    }

    @Test
    public void theTopFansWeeklyTabListsThatRangesFans() throws Exception {
        Activity top = open("Top Fans", TopUsersActivity.class);
        shown(top, "rockfan");
        ((androidx.viewpager.widget.ViewPager) top.findViewById(R.id.viewpager)).setCurrentItem(2, false); // WEEKLY
        shown(top, "drummergirl");
        org.junit.Assert.assertFalse(onScreen(top).contains("rockfan"));
    }

    @Test
    public void withItemViewDefaultListTheDirectoryTabOpensTheListForm() throws Exception {
        backend.config().put("item_view_default", "list");
        Activity directory = open("Directory", DirectoryListActivity.class);
        shown(directory, "Food Court");
        ((View) shown(directory, "Main Stage").getParent()).performClick();
        Activity detail = started(ItemsDetailActivity.class);
        shown(detail, "Main Stage");
    }

    /** a deep link moro23335://<path> delivered to the running home screen opens the screen it names */
    private static Activity deepLink(HomeActivity home, String path, Class<? extends Activity> expected) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("moro23335://" + path));
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onNewIntent",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, link));
        return started(expected);
    }

    @Test
    public void aDeepLinkToANewsPostOpensItsDetail() throws Exception {
        HomeActivity home = MainTest.startHome();
        Activity post = deepLink(home, "NewsDetailViewController?id=2", NewsDetailActivity.class);
        shown(post, "Album out now");
        assertEquals("2", backend.received.stream().filter(r -> r.path.equals("news/detail")).findFirst().get().params.get("id"));
    }

    @Test
    public void aDeepLinkToAVideoOpensItsDetail() throws Exception {
        HomeActivity home = MainTest.startHome();
        Activity video = deepLink(home, "VideoDetailViewController?id=2", VideoDetailActivity.class);
        shown(video, "Studio session");
    }
}
