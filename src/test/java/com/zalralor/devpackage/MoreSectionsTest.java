package com.zalralor.devpackage;

import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.nextStarted;
import static com.zalralor.RunningApp.shown;
import static com.zalralor.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import com.zalralor.RunningApp;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.features.FeaturesActivity;
import com.zalralor.devpackage.features.FeaturesDetailActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.devpackage.locations.LocationsDetailActivity;
import com.zalralor.devpackage.locations.LocationsListActivity;
import com.zalralor.devpackage.menus.MenusActivity;
import com.zalralor.devpackage.menus.MenusDetailActivity;
import com.zalralor.devpackage.menus.MenusItemDetailActivity;
import com.zalralor.devpackage.music.AlbumDetailActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyDetailActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.news.NewsDetailActivity;
import com.zalralor.devpackage.topusers.TopUsersActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.helpers.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import appbackend.AppBackendServer;

/** the further sections, from the launcher: a tap on each one's tab shows the stand-in's items; a tap on an item its detail */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MoreSectionsTest {
    @Rule public final RunningApp app = new RunningApp();

    /** the last request the stand-in got for `path` */
    private AppBackendServer.Request last(String path) {
        AppBackendServer.Request last = null;
        for (AppBackendServer.Request r : app.backend.received) if (r.path.equals(path)) last = r;
        return last;
    }

    @Test
    public void discographyTabShowsTheAlbumsAndATapOpensOne() throws Exception {
        DiscographyCoverflowActivity disc = app.open("Discography", DiscographyCoverflowActivity.class);
        shown(disc, "First Light");
        CoverFlow flow = disc.findViewById(R.id.coverflow);
        flow.performItemClick(flow.getChildAt(0), 0, 0);
        DiscographyDetailActivity album = build(DiscographyDetailActivity.class, nextStarted());
        shown(album, "First Light");
        shown(album, "Harbour Records");
    }

    @Test
    public void anAlbumOfTheMusicTabOpensWithItsTracks() throws Exception {
        MusicActivity music = app.open("Music", MusicActivity.class);
        shown(music, "Opening Song");
        ((ViewPager) music.findViewById(R.id.viewpager)).setCurrentItem(1, false); // the ALBUMS tab, swiped to
        View row = (View) shown(music, "First Light").getParent();
        assertTrue("the album's row is as high as its contents", row.getHeight() < ((View) row.getParent()).getHeight());
        row.performClick();
        AlbumDetailActivity album = build(AlbumDetailActivity.class, nextStarted());
        shown(album, "Opening Song");
        shown(album, "Night Drive");
    }

    @Test
    public void theMusicScreenWhoseDataComesBeforeItsFirstLayoutShowsItsTitleAndTabs() throws Exception {
        ActivityController<MusicActivity> started = Robolectric.buildActivity(MusicActivity.class, app.tapTab("Music"));
        MusicActivity music = started.create().start().postCreate(null).resume().get();
        ViewPager pager = music.findViewById(R.id.viewpager);
        waitFor("the music applied", () -> pager.getAdapter() != null);
        started.visible();
        shown(music, "Music");
        RunningApp.tapTabOf(music, music.getString(R.string.albums).toUpperCase());
        shown(music, "First Light");
    }

    @Test
    public void menusTabShowsTheSectionsASectionItsItemsAndAnItemItsDetail() throws Exception {
        MenusActivity menus = app.open("Menus", MenusActivity.class);
        shown(menus, "All day");
        ((View) shown(menus, "Drinks").getParent()).performClick();
        MenusDetailActivity section = build(MenusDetailActivity.class, nextStarted());
        shown(section, "Coffee");
        ((View) shown(section, "Lemonade").getParent()).performClick();
        MenusItemDetailActivity item = build(MenusItemDetailActivity.class, nextStarted());
        shown(item, "$3");
        shown(item, "Large cup");
        assertEquals("711", last("menus/itemDetail").params.get("id"));
        WebView info = (WebView) RunningApp.find(item.getWindow().getDecorView(), WebView.class).get(0);
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<body>Fresh</body>")); // its caption
    }

    @Test
    public void locationsTabListsTheLocationsAndOneOpensWithItsMarker() throws Exception {
        LocationsListActivity locations = app.open("Locations", LocationsListActivity.class);
        shown(locations, "Merch Tent");
        ((View) shown(locations, "Box Office").getParent()).performClick();
        LocationsDetailActivity detail = build(LocationsDetailActivity.class, nextStarted());
        shown(detail, "9 to 5");
        String marker = "http://maps.google.com/maps?q=1+Main+St+Austin+TX+78701+USA@30.2672,-97.7431";
        ResolveInfo maps = new ResolveInfo(); // a maps app on the phone
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "Maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(marker)), maps);
        ((View) shown(detail, "1 Main St Austin, TX, 78701 USA").getParent()).performClick();
        Intent map = nextStarted();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals(marker, map.getDataString());
    }

    @Test
    public void aSearchOfTheLocationsListsWhatMatches() throws Exception {
        LocationsListActivity locations = app.open("Locations", LocationsListActivity.class);
        shown(locations, "Box Office");
        locations.setSearchView(); // what the toolbar's search icon does
        ((android.widget.SearchView) locations.findViewById(R.id.search_view)).setQuery("merch", true);
        waitFor("the search is asked for", () -> last("locations") != null && "merch".equals(last("locations").params.get("search")));
        waitFor("only the match is listed", () -> RunningApp.texts(locations.findViewById(R.id.recycle_view)).contains("Merch Tent")
                && !RunningApp.texts(locations.findViewById(R.id.recycle_view)).contains("Box Office"));
        shown(locations, "Merch Tent");
    }

    @Test
    public void copyrightTabShowsTheAppsNameAndCopyright() throws Exception {
        CopyrightActivity copyright = app.open("Copyright", CopyrightActivity.class);
        shown(copyright, "Turfpath");
        shown(copyright, "(c) 2030 The Band");
    }

    @Test
    public void withItemViewDefaultListTheDirectoryTabOpensTheListForm() throws Exception {
        app.backend.config().put("item_view_default", "list");
        DirectoryListActivity directory = app.open("Directory", DirectoryListActivity.class);
        shown(directory, "Food Court");
        android.widget.ListView list = directory.findViewById(R.id.androidlist);
        View row = (View) shown(directory, "Main Stage").getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        ItemsDetailActivity detail = build(ItemsDetailActivity.class, nextStarted());
        shown(detail, "Main Stage");
    }

    /** a deep link moro23335://<path> delivered to the running home screen; the screen it starts */
    private Intent deepLink(String path) throws Exception {
        HomeActivity home = app.home();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("moro23335://" + path));
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, link));
        return nextStarted();
    }

    @Test
    public void aDeepLinkToANewsPostOpensItsDetail() throws Exception {
        NewsDetailActivity post = build(NewsDetailActivity.class, deepLink("NewsDetailViewController?id=2"));
        shown(post, "Album out now");
        assertEquals("2", last("news/detail").params.get("id"));
    }

    @Test
    public void aDeepLinkToAVideoOpensItsDetail() throws Exception {
        VideoDetailActivity video = build(VideoDetailActivity.class, deepLink("VideoDetailViewController?id=2"));
        shown(video, "Studio session");
        assertEquals("2", last("videos/detail").params.get("id"));
    }

    @Test
    public void theShowsListStopsAtTheLastPageAndMyEventsGetsOnlyTheFansShows() throws Exception {
        NSDictionary tours = app.backend.content.get("tours"); // a third show: the stand-in's pages hold 2, 1, then none
        NSObject[] shows = ((NSArray) tours.objectForKey("shows")).getArray();
        NSDictionary third = (NSDictionary) ((NSDictionary) shows[1]).clone();
        third.put("guid", "23");
        third.put("id", "23");
        third.put("title", "Winter Finale");
        tours.put("shows", new NSArray(shows[0], shows[1], third));
        com.zalralor.helpers.PreferenceManager.get().setString("myEvents", "22,"); // the fan is going to Harbour Night
        EventsListActivity list = app.open("Shows", EventsListActivity.class);
        shown(list, "Spring Tour Opener");
        shown(list, "Winter Finale"); // the second page, listed under the first
        RunningApp.idle(30);
        int asked = pagesAsked();
        RunningApp.idle(30);
        assertEquals("no page asked for after the last", asked, pagesAsked());
        ViewPager pager = list.findViewById(R.id.viewpager);
        assertEquals(list.getString(R.string.my_events).toUpperCase(), pager.getAdapter().getPageTitle(1).toString());
        pager.setCurrentItem(1, false);
        shown(list, "Harbour Night");
        View mine = ((Fragment) ((com.zalralor.framework.TabPagerAdapter) pager.getAdapter()).getItem(1)).getView();
        assertEquals(java.util.Arrays.asList("Harbour Night"), titles(mine));
        // the list's Delete on the show's row: it stays off the fan's shows
        ((com.zalralor.devpackage.events.EventsSimpleListFragment) ((com.zalralor.framework.TabPagerAdapter) pager.getAdapter()).getItem(1)).deleteMyEvent("22");
        RunningApp.waitFor("the show is no longer listed", () -> titles(mine).isEmpty());
        assertEquals("", com.zalralor.helpers.PreferenceManager.get().getString("myEvents"));
    }

    /** the titles of the show rows under root */
    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View row : RunningApp.find(root, TextView.class))
            if (row.getId() == R.id.location) titles.add(((TextView) row).getText().toString());
        return titles;
    }

    /** the pages of shows the app asked for */
    private int pagesAsked() {
        int n = 0;
        for (AppBackendServer.Request r : new ArrayList<>(app.backend.received)) if (r.path.equals("tours")) n++;
        return n;
    }

    @Test
    public void eachRangeOfTheTopFansShowsItsFans() throws Exception {
        TopUsersActivity top = app.open("Top Fans", TopUsersActivity.class);
        shown(top, "120 Points"); // ALL TIME: rockfan 120
        String[][] ranges = {{"monthly", "40 Points"}, {"weekly", "12 Points"}, {"daily", "3 Points"}};
        for (String[] range : ranges) {
            String caption = top.getString(top.getResources().getIdentifier(range[0], "string", top.getPackageName())).toUpperCase();
            RunningApp.tapTabOf(top, caption);
            shown(top, range[1]);
        }
    }

    @Test
    public void aboutTabShowsTheBio() throws Exception {
        TextActivity about = app.open("About", TextActivity.class);
        waitFor("the bio's page is made", () -> RunningApp.find(about.getWindow().getDecorView(), WebView.class).size() == 1);
        WebView page = (WebView) RunningApp.find(about.getWindow().getDecorView(), WebView.class).get(0);
        View frame = (View) page.getParent(); // a WebView's own frame is its engine's, which Robolectric doesn't run
        android.graphics.Rect onScreen = new android.graphics.Rect();
        waitFor("the page is laid out on screen", () -> frame.getGlobalVisibleRect(onScreen) && onScreen.height() > 100);
        assertEquals(frame.getHeight(), page.getMeasuredHeight());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>The Band formed in Austin in 2020.</p>"));
        View header = about.findViewById(R.id.appbar); // the bio's picture: the header's background, as wide as the screen
        waitFor("the bio's picture in the header", () -> header.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(Math.round(Utils.getDeviceWidth() * 480f / 640), header.getLayoutParams().height);
    }

    @Test
    public void featuresTabShowsTheCategoriesAndACategorysFeatureItsEntries() throws Exception {
        FeaturesActivity top = app.open("Features", FeaturesActivity.class);
        shown(top, "Venue Guide");
        ((View) shown(top, "Fan Zone").getParent()).performClick();
        FeaturesActivity category = build(FeaturesActivity.class, nextStarted());
        ((View) shown(category, "Meet and Greet").getParent()).performClick();
        FeaturesDetailActivity feature = build(FeaturesDetailActivity.class, nextStarted());
        shown(feature, "Schedule");
        ((View) shown(feature, "Sign up").getParent()).performClick();
        WebActivity page = build(WebActivity.class, nextStarted());
        assertEquals("http://127.0.0.1/meet/signup", page.getIntent().getStringExtra("url"));
    }
}
