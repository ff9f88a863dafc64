package com.CyroDor;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import showcontent.ShowContentServer;

/**
 * The README's start command (not one of the tests): starts CyroDor as LaunchActionHelper does, against the
 * content server stand-in on 127.0.0.1, sends the show console's UDP commands given in -Dshow.commands
 * (separated by '|'), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartShow {
    @Test
    public void start() throws Exception {
        ShowContentServer server = new ShowContentServer(0, new File("stubs/showcontent"));
        ShadowChoreographer.setPaused(true);
        CyroDorTest.launch(System.getProperty("show.account", "000001"), server.url());
        CyroDorTest.await("the show set-up", () -> !CyroDor.fixtureList.isEmpty());
        for (String command : System.getProperty("show.commands", "").split("\\|")) {
            if (command.isEmpty()) continue;
            CyroDorTest.udp(command);
            CyroDorTest.await(command, () -> command.equals(ShowController.lastCommand));
            Thread.sleep(100); // QueueDrainer clears the queue after each message: one that comes meanwhile is dropped
        }
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            CyroDorTest.frame();
        }

        System.out.println("\n=== CyroDor screen (content server " + server.url() + ", UDP port " + CyroDor.udpPort + ") ===");
        System.out.printf("background: #%08X%n", ((ColorDrawable) CyroDor.rootLayout.getBackground()).getColor());
        for (int i = 0; i < CyroDor.rootLayout.getChildCount(); i++) {
            View view = CyroDor.rootLayout.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE) continue;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            } else if (view instanceof ImageView) {
                System.out.println("image: " + (((ImageView) view).getDrawable() != null ? "shown" : "none"));
            } else if (view instanceof WebView) {
                System.out.println("web content: shown");
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
            ListAdapter items = dialog.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) System.out.println("  - " + items.getItem(i));
        }
        System.out.println("slides: " + CyroDor.slideList.size() + ", skins: " + CyroDor.skinList.size()
                + ", seating sections: " + CyroDor.fixtureList.size());
        System.out.println("section: universe " + CyroDor.showController.universe + ", fixture " + CyroDor.showController.fixture);
        server.stop();
    }
}
