package com.zalralor.devpackage;

import static com.zalralor.RunningApp.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zalralor.RunningApp;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventsSessionsListActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** the feed-like sections, from the launcher on the default phone screen: a tab shows the stand-in's items, a tap opens one */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FeedSectionsTest {
    @Rule public final RunningApp app = new RunningApp();

    /** builds the screen the app started last, which must be `expected` */
    private static <T extends Activity> T started(Class<T> expected) throws InterruptedException {
        return RunningApp.build(expected, RunningApp.nextStarted());
    }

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
        View row = harbour;
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        shown(started(EventDetailActivity.class), "Boston, MA, Pier Stage");
    }

    @Test
    public void aSearchListsWhatTheBackendFindsAndAResultOpensIt() throws Exception {
        SearchResultsActivity search = app.open("Search", SearchResultsActivity.class);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("harbour", true);
        tapRow(shown(search, "Harbour Night"));
        shown(started(EventDetailActivity.class), "Boston, MA, Pier Stage");
    }

    @Test
    public void aSearchFromTheHomeIconThatFindsNothingSaysSo() throws Exception {
        HomeActivity home = app.home();
        assertTrue("the icon is on screen", home.findViewById(R.id.search_icon_layout).isShown());
        home.findViewById(R.id.search_icon_layout).performClick();
        SearchResultsActivity search = started(SearchResultsActivity.class);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("polka", true);
        RunningApp.waitFor("the no-results toast", () -> search.getString(R.string.no_search_results).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("polka", app.backend.received.get(app.backend.received.size() - 1).params.get("q"));
        assertEquals(0, ((ListView) search.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void theRecentActivityIconListsTheOfficialItemsAndOneOpensItsContent() throws Exception {
        HomeActivity home = app.home();
        assertTrue("the icon is on screen", home.findViewById(R.id.recent_activities_icon).isShown());
        home.findViewById(R.id.recent_activities_icon).performClick();
        RecentActivitiesListActivity recent = started(RecentActivitiesListActivity.class);
        shown(recent, "New show: Spring Tour Opener");
        tapRow(shown(recent, "Austin, Apr 10"));
        shown(started(EventDetailActivity.class), "Austin, TX, Stubb's");
    }

    @Test
    public void theRecentActivityTabListsTheFansPostsAndOneOpensItsReplies() throws Exception {
        RecentActivitiesListActivity recent = app.open("Recent activity", RecentActivitiesListActivity.class);
        View users = shown(recent, recent.getString(R.string.user).toUpperCase());
        while (!(users instanceof com.google.android.material.tabs.TabLayout.TabView)) users = (View) users.getParent();
        users.performClick();
        RunningApp.idle(5);
        ((androidx.viewpager.widget.ViewPager) recent.findViewById(R.id.viewpager)).computeScroll();
        tapRow(shown(recent, "Great show last night!"));
        CommentsRepliesActivity replies = started(CommentsRepliesActivity.class);
        shown(replies, "Great show last night!"); // the comment, read from the stand-in, heads its replies
        shown(replies, "Sam");
    }
}
