package com.zalralor.devpackage.startup;

import android.view.View;
import android.widget.TextView;

import com.zalralor.RunningApp;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.LauncherButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start command (not one of the tests): starts the app's launcher, Main, under Robolectric
 * against the backend stand-in on 127.0.0.1, and prints the screen it reaches with its launcher's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {
    @Rule public final RunningApp app = new RunningApp();

    @Test
    public void start() throws Exception {
        HomeActivity home = app.home();
        System.out.println("\n=== screen reached: " + home.getClass().getName() + " (backend " + app.backend.url() + ") ===");
        for (View button : RunningApp.find(home.getWindow().getDecorView(), LauncherButton.class)) {
            for (String text : RunningApp.texts(button)) {
                if (text.length() > 0) System.out.println("launcher button: " + text);
            }
        }
    }
}
