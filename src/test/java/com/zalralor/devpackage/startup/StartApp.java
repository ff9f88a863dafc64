package com.zalralor.devpackage.startup;

import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ConfigHelper;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.LauncherButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import appbackend.AppBackendServer;

/**
 * The README's start command (not one of the tests): starts the app's launcher, Main, under Robolectric
 * against the backend stand-in on 127.0.0.1, and prints the screen it reaches with its launcher's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppBackendServer backend = new AppBackendServer();
        ConfigHelper.server = backend.url();
        HomeActivity home = MainTest.startHome();
        System.out.println("\n=== screen reached: " + home.getClass().getName() + " (backend " + backend.url() + ") ===");
        for (View button : MainTest.find(home.getWindow().getDecorView(), LauncherButton.class, new ArrayList<>())) {
            for (View text : MainTest.find(button, TextView.class, new ArrayList<>())) {
                if (((TextView) text).getText().length() > 0)
                    System.out.println("launcher button: " + ((TextView) text).getText());
            }
        }
        backend.stop();
    }
}
