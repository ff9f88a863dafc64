package com.zalralor.devpackage.startup;

import com.zalralor.RunningApp;
import com.zalralor.devpackage.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not one of the tests): starts the app's launcher, Main, under Robolectric
 * against the backend stand-in on 127.0.0.1, and prints the screen it reaches with the launcher's tabs it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void start() throws Exception {
        HomeActivity home = app.home();
        System.out.println("\n=== screen reached: " + home.getClass().getName() + " (backend " + app.backend.url() + ") ===");
        RunningApp.waitFor("the launcher's buttons shown", () -> !RunningApp.tabsShown(home).isEmpty());
        for (String text : RunningApp.tabsShown(home)) System.out.println("launcher button: " + text); // the first page's
    }
}
