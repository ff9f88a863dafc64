package com.zalralor.devpackage;

import static com.zalralor.RunningApp.shown;
import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.find;
import static com.zalralor.RunningApp.texts;
import static com.zalralor.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalralor.RunningApp;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The DataSource screens (roster, standings, statistics) opened from their tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SportsScreensTest {
    @Rule public final RunningApp app = new RunningApp();

    private StaffListActivity openRoster() throws Exception {
        StaffListActivity roster = app.open("Roster", StaffListActivity.class);
        waitFor("the screen shows its content", () -> texts(roster.getWindow().getDecorView()).contains("Dana Hill"));
        shown(roster, "Sam Reed"); // the first row laid out on screen
        return roster;
    }

    /** taps the roster row showing `name` */
    private static Intent tapRow(Activity list, String name) {
        for (View text : find(list.getWindow().getDecorView(), TextView.class))
            if (((TextView) text).getText().toString().equals(name)) ((View) text.getParent().getParent()).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rosterTabListsThePlayersAndTheCoaches() throws Exception {
        List<String> shown = texts(openRoster().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Sam Reed", "Forward", "Lee Park", "Max Ortiz", "Goalie",
                "Dana Hill", "Head coach", "Ray Cole")));
    }

    @Test
    public void tapOnAPlayerOpensTheirDetail() throws Exception {
        PlayerDetailActivity player = build(PlayerDetailActivity.class, tapRow(openRoster(), "Lee Park"));
        assertEquals("Lee Park", ((TextView) player.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void tapOnACoachOpensTheirDetail() throws Exception {
        CoachDetailActivity coach = build(CoachDetailActivity.class, tapRow(openRoster(), "Ray Cole"));
        assertEquals("Ray Cole", ((TextView) coach.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void standingsTabShowsBothTables() throws Exception {
        StandingsActivity standings = app.open("Standings", StandingsActivity.class);
        View first = standings.findViewById(R.id.table_pacific_devision), second = standings.findViewById(R.id.table_western_conference);
        shown(standings, "Sharks");
        shown(standings, "Blues");
        assertTrue(texts(first).toString(), texts(first).containsAll(List.of("Pacific Division", "Team", "PTS", "Sharks", "Kings", "52")));
        assertTrue(texts(second).toString(), texts(second).containsAll(List.of("Western Conference", "Blues", "68")));
        assertEquals(View.GONE, standings.findViewById(R.id.progress_component_large).getVisibility());
    }

    @Test
    public void statisticsTabShowsThePlayersAndTheGoalies() throws Exception {
        StatisticsActivity statistics = app.open("Statistics", StatisticsActivity.class);
        View players = statistics.findViewById(R.id.table_players), goalies = statistics.findViewById(R.id.table_goalies);
        shown(statistics, "Sam Reed");
        shown(statistics, "Max Ortiz");
        assertTrue(texts(players).toString(), texts(players).containsAll(List.of("Players", "Name", "Pos", "G", "Sam Reed", "Lee Park", "19")));
        assertTrue(texts(goalies).toString(), texts(goalies).containsAll(List.of("Goalies", "SV%", "Max Ortiz", ".921")));
    }

    @Test
    public void backendUnreachableWithNothingKeptHidesTheProgressAndSaysSo() throws Exception {
        Intent section = app.tapTab("Statistics");
        PreferenceManager.get().setBoolean("is_moro_connect", true); // an app id no earlier read has kept
        PreferenceManager.get().setString("moro_connect_appId", "unreachable-" + System.nanoTime());
        app.backend.stop();
        StatisticsActivity statistics = build(StatisticsActivity.class, section);
        View progress = statistics.findViewById(R.id.progress_component_large);
        waitFor("the progress hides", () -> progress.getVisibility() == View.GONE);
        assertEquals(statistics.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(statistics.findViewById(R.id.table_players)).stream().allMatch(String::isEmpty));
    }

    @Test
    public void backendUnreachableAfterAReadShowsTheTablesKeptOnce() throws Exception {
        Intent section = app.tapTab("Standings");
        StandingsActivity read = build(StandingsActivity.class, section);
        waitFor("the screen shows its content", () -> texts(read.findViewById(R.id.table_western_conference)).contains("Blues"));
        app.backend.stop();
        StandingsActivity kept = build(StandingsActivity.class, section);
        View first = kept.findViewById(R.id.table_pacific_devision);
        waitFor("the screen shows its content", () -> texts(first).contains("Sharks"));
        assertEquals("the header row once", 1, Collections.frequency(texts(first), "Team"));
        assertTrue(texts(first).containsAll(List.of("Sharks", "Kings")));
    }
}
