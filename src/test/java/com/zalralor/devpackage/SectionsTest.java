package com.zalralor.devpackage;

import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.nextStarted;
import static com.zalralor.RunningApp.shown;
import static com.zalralor.RunningApp.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zalralor.RunningApp;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.devpackage.attendees.AttendeesActivity;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventsListActivity;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.ItemsDetailActivity;
import com.zalralor.devpackage.music.MusicActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.devpackage.topusers.TopUsersActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** the reading sections: a tap on each one's tab shows the stand-in's items; a tap on an item its detail */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SectionsTest {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void musicTabListsTheTracks() throws Exception {
        Activity music = app.open("Music", MusicActivity.class);
        shown(music, "Opening Song");
        shown(music, "Night Drive");
    }

    @Test
    public void aTapOnATrackOpensItsDetail() throws Exception {
        Activity music = app.open("Music", MusicActivity.class);
        ((View) shown(music, "Night Drive").getParent()).performClick();
        Activity detail = build(MusicDetailActivity.class, nextStarted());
        RunningApp.tapTabOf(detail, detail.getString(R.string.lyrics).toUpperCase());
        shown(detail, "On the road");
    }

    @Test
    public void showsTabListsTheEvents() throws Exception {
        Activity shows = app.open("Shows", EventsListActivity.class);
        shown(shows, "Spring Tour Opener");
        shown(shows, "Harbour Night");
    }

    @Test
    public void aTapOnAnEventOpensItsDetail() throws Exception {
        Activity shows = app.open("Shows", EventsListActivity.class);
        tap(shown(shows, "Harbour Night"));
        Activity detail = build(EventDetailActivity.class, nextStarted());
        shown(detail, "Boston, MA, Pier Stage"); // its place and date head the screen; the rest is web content
    }

    @Test
    public void aTapOnALinkOfTheProfileTabOpensItsPage() throws Exception {
        Activity links = app.open("Links", LinksActivity.class);
        shown(links, "Official site");
        ((View) shown(links, "Fan club").getParent()).performClick();
        WebActivity page = RunningApp.build(WebActivity.class, RunningApp.nextStarted());
        assertEquals("http://127.0.0.1/fanclub", page.getIntent().getStringExtra("url"));
        assertEquals("Fan club", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void directoryTabShowsTheItemsAndATapOpensOne() throws Exception {
        Activity directory = app.open("Directory", DirectoryCoverflowActivity.class);
        shown(directory, "Main Stage");
        CoverFlow flow = directory.findViewById(R.id.coverflow);
        flow.performItemClick(flow.getChildAt(0), 0, 0);
        Activity detail = build(ItemsDetailActivity.class, nextStarted());
        shown(detail, "Main Stage");
    }

    @Test
    public void attendeesTabListsTheAttendees() throws Exception {
        Activity attendees = app.open("Attendees", AttendeesActivity.class);
        shown(attendees, "Ada Lovelace");
        shown(attendees, "Bletchley");
    }

    @Test
    public void topUsersTabListsTheFans() throws Exception {
        Activity top = app.open("Top Fans", TopUsersActivity.class);
        shown(top, "rockfan");
        shown(top, "drummergirl");
    }
}
