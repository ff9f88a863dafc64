package com.zalralor.devpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.roster.StaffListActivity;
import com.zalralor.devpackage.roster.coach.detail.CoachDetailActivity;
import com.zalralor.devpackage.roster.player.detail.PlayerDetailActivity;
import com.zalralor.devpackage.standings.StandingsActivity;
import com.zalralor.devpackage.startup.MainTest;
import com.zalralor.devpackage.statistics.StatisticsActivity;
import com.zalralor.helpers.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appbackend.AppBackendServer;

/** The DataSource screens (roster, standings, statistics) opened from their tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SportsScreensTest {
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

    /** HomeActivity started against the stand-in, a tap on the tab labelled `name`: the screen it starts */
    private Intent tapTab(String name) throws Exception {
        View root = MainTest.startHome().getWindow().getDecorView();
        Thread.sleep(2100); // HomeActivity ignores taps for two seconds after it is made
        for (View button : MainTest.find(root, LauncherButton.class, new ArrayList<>()))
            if (texts(button).contains(name)) button.performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the tap on " + name + " starts a screen", started);
        return started;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** runs the main looper and the background fetches until `done`, for up to 10 s */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (View text : MainTest.find(view, TextView.class, new ArrayList<>()))
            texts.add(((TextView) text).getText().toString());
        return texts;
    }

    private StaffListActivity openRoster() throws Exception {
        StaffListActivity roster = open(StaffListActivity.class, tapTab("Roster"));
        until(() -> texts(roster.getWindow().getDecorView()).contains("Dana Hill"));
        return roster;
    }

    /** taps the roster row showing `name` */
    private static Intent tapRow(Activity list, String name) {
        for (View text : MainTest.find(list.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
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
        PlayerDetailActivity player = open(PlayerDetailActivity.class, tapRow(openRoster(), "Lee Park"));
        assertEquals("Lee Park", ((TextView) player.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void tapOnACoachOpensTheirDetail() throws Exception {
        CoachDetailActivity coach = open(CoachDetailActivity.class, tapRow(openRoster(), "Ray Cole"));
        assertEquals("Ray Cole", ((TextView) coach.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void standingsTabShowsBothTables() throws Exception {
        StandingsActivity standings = open(StandingsActivity.class, tapTab("Standings"));
        View first = standings.findViewById(R.id.table_pacific_devision), second = standings.findViewById(R.id.table_western_conference);
        until(() -> texts(second).contains("Blues"));
        assertTrue(texts(first).toString(), texts(first).containsAll(List.of("Pacific Division", "Team", "PTS", "Sharks", "Kings", "52")));
        assertTrue(texts(second).toString(), texts(second).containsAll(List.of("Western Conference", "Blues", "68")));
        assertEquals(View.GONE, standings.findViewById(R.id.progress_component_large).getVisibility());
    }

    @Test
    public void statisticsTabShowsThePlayersAndTheGoalies() throws Exception {
        StatisticsActivity statistics = open(StatisticsActivity.class, tapTab("Statistics"));
        View players = statistics.findViewById(R.id.table_players), goalies = statistics.findViewById(R.id.table_goalies);
        until(() -> texts(goalies).contains("Max Ortiz"));
        assertTrue(texts(players).toString(), texts(players).containsAll(List.of("Players", "Name", "Pos", "G", "Sam Reed", "Lee Park", "19")));
        assertTrue(texts(goalies).toString(), texts(goalies).containsAll(List.of("Goalies", "SV%", "Max Ortiz", ".921")));
    }

    @Test
    public void backendUnreachableWithNothingKeptHidesTheProgressAndSaysSo() throws Exception {
        Intent section = tapTab("Statistics");
        PreferenceManager.get().setBoolean("is_moro_connect", true); // an app id no earlier read has kept
        PreferenceManager.get().setString("moro_connect_appId", "unreachable-" + System.nanoTime());
        backend.stop();
        try {
            StatisticsActivity statistics = open(StatisticsActivity.class, section);
            View progress = statistics.findViewById(R.id.progress_component_large);
            until(() -> progress.getVisibility() == View.GONE);
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(statistics.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());
            assertTrue(texts(statistics.findViewById(R.id.table_players)).stream().allMatch(String::isEmpty));
        } finally {
            PreferenceManager.get().setBoolean("is_moro_connect", false);
        }
    }

    @Test
    public void backendUnreachableAfterAReadShowsTheTablesKeptOnce() throws Exception {
        Intent section = tapTab("Standings");
        StandingsActivity read = open(StandingsActivity.class, section);
        until(() -> texts(read.findViewById(R.id.table_western_conference)).contains("Blues"));
        backend.stop();
        StandingsActivity kept = open(StandingsActivity.class, section);
        View first = kept.findViewById(R.id.table_pacific_devision);
        until(() -> texts(first).contains("Sharks"));
        assertEquals("the header row once", 1, Collections.frequency(texts(first), "Team"));
        assertTrue(texts(first).containsAll(List.of("Sharks", "Kings")));
    }
}
