package com.zalralor.devpackage.startup;

import static com.zalralor.RunningApp.idle;
import static com.zalralor.RunningApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalralor.RunningApp;
import com.zalralor.config.ConfigHelper;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.ContentUnlockActivity;
import com.zalralor.devpackage.InAppPurchaseListActivity;
import com.zalralor.devpackage.videos.VideoDetailActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.models.LockedContentModel;
import com.zalralor.devpackage.InAppPurchasePreviewActivity;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.gcm.MoroGcmListenerService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.categories.CategoriesActivity;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.news.NewsListFragment;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.MessageDialogFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appbackend.AppBackendServer;

/** the start-side jobs (MoroConnect login, the data disclaimer) and the gates of the launcher (categories, in-app purchase) */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = StartJobsTest.BuildStrings.class)
public class StartJobsTest {
    @Rule public final RunningApp app = new RunningApp();

    /** Resources with the string values of another client's build (app id, disclaimer) */
    @Implements(Resources.class)
    public static class BuildStrings extends ShadowResources {
        static final Map<Integer, String> values = new HashMap<>();
        @RealObject Resources real;

        @Implementation
        protected CharSequence getText(int id) {
            String value = values.get(id);
            return value != null ? value : Reflector.reflector(TextReflector.class, real).getText(id);
        }
    }

    @ForType(Resources.class)
    interface TextReflector {
        @Direct
        CharSequence getText(int id);
    }

    @After
    public void tearDown() {
        BuildStrings.values.clear();
    }

    private static <T> T fragment(FragmentActivity activity, Class<T> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(fragment)) return type.cast(fragment);
            idle(1);
        }
        return null;
    }

    private Main moroConnectLogin(String email, String password) {
        BuildStrings.values.put(R.string.app_id, "1219");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(email);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login_button).performClick();
        return main;
    }

    @Test
    public void moroConnectLoginListsTheAccountsAppsAndAPickedAppStarts() throws Exception {
        moroConnectLogin("fan@example.com", "stage-pass");
        Intent gallery = nextStarted();
        assertNotNull("the login opens the app picker", gallery);
        assertEquals(MoroConnectGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertNull("the password is not kept", PreferenceManager.get().getString("moro_connect_password"));
        MoroConnectGalleryActivity picker = Robolectric.buildActivity(MoroConnectGalleryActivity.class, gallery).setup().get();
        AdapterView<?> apps = picker.findViewById(R.id.gallery);
        assertEquals("the account's apps", 2, apps.getAdapter().getCount());
        apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 1);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        assertEquals("4242", restart.getStringExtra("appId"));
        assertEquals("Second App", restart.getStringExtra("name"));
        assertEquals("core", restart.getStringExtra("tier"));

        Robolectric.buildActivity(Main.class, restart).setup();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue("the picked app's config is loaded", received("config", "app_id", "4242"));
    }

    @Test
    public void moroConnectRefusesAWrongPassword() throws Exception {
        Main main = moroConnectLogin("fan@example.com", "wrong");
        MessageDialogFragment failed = fragment(main, MessageDialogFragment.class);
        assertNotNull("the login failed message", failed);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private DialogFragment disclaimer(Main main) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("disclaimer");
            if (shown != null) return (DialogFragment) shown;
            idle(1);
        }
        return null;
    }

    @Test
    public void theDisclaimerIsShownOnceAndAcceptingItLeadsHome() throws Exception {
        BuildStrings.values.put(R.string.use_disclaimer, "true");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        DialogFragment shown = disclaimer(main);
        assertNotNull("the disclaimer", shown);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((AlertDialog) shown.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(PreferenceManager.get().getBoolean("hasAcceptedDisclaimer"));

        Main again = Robolectric.buildActivity(Main.class).setup().get();
        home = nextStarted();
        assertEquals("accepted once, the next start goes home", HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("disclaimer"));
    }

    @Test
    public void aDeclinedDisclaimerQuitsTheApp() throws Exception {
        BuildStrings.values.put(R.string.use_disclaimer, "true");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        DialogFragment shown = disclaimer(main);
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() { // the app quits with System.exit: caught, not done
            @Override public void checkPermission(java.security.Permission permission) { }
            @Override public void checkPermission(java.security.Permission permission, Object context) { }
            @Override public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
        });
        try {
            ((AlertDialog) shown.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(5);
        } catch (SecurityException quit) {
            // System.exit refused
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("the app quits", 0, exit[0]);
        assertTrue(main.isFinishing());
        assertFalse(PreferenceManager.get().getBoolean("hasAcceptedDisclaimer"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCategoriesTabListsTheCategoriesAndOneOpensItsNews() throws Exception {
        CategoriesActivity list = app.open("Topics", CategoriesActivity.class);
        RunningApp.shown(list, "On the road");
        ((View) RunningApp.shown(list, "Backstage").getParent()).performClick();
        NewsActivity news = RunningApp.build(NewsActivity.class, nextStarted());
        RunningApp.shown(news, "Backstage notes");
        int listed = 0;
        for (Fragment fragment : news.getSupportFragmentManager().getFragments())
            if (fragment instanceof NewsListFragment) listed = ((NewsListFragment) fragment).getAdapter().getItemCount();
        assertEquals("only the Backstage posts", 1, listed);
    }

    @Test
    public void aTabSoldInTheAppOpensThePurchaseListAndStaysLocked() throws Exception {
        Intent gate = app.tapTab("Backstage");
        assertEquals(InAppPurchaseListActivity.class.getName(), gate.getComponent().getClassName());
        Robolectric.buildActivity(InAppPurchaseListActivity.class, gate).setup();
        Intent next = nextStarted();
        assertEquals("not bought: its preview, not the photos", InAppPurchasePreviewActivity.class.getName(),
                next.getComponent().getClassName());
        RunningApp.build(InAppPurchasePreviewActivity.class, next); // the preview (a web screen) opens
    }

    /** whether the stand-in received a request to `path` whose parameter `name` is `value` */
    private boolean received(String path, String name, String value) {
        synchronized (app.backend) {
            for (AppBackendServer.Request request : app.backend.received)
                if (path.equals(request.path) && value.equals(request.params.get(name))) return true;
        }
        return false;
    }

    @Test
    public void aNewPushTokenIsSavedWithTheBackend() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        assertNotNull(nextStarted());
        Robolectric.buildService(MoroGcmListenerService.class).create().get().onNewToken("token-1");
        for (int i = 0; i < 100 && !received("push/save", "token", "token-1"); i++) idle(1);
        assertTrue("the token is sent with this device's id", received("push/save", "token", "token-1"));
    }

    @Test
    public void aReceivedPushShowsANotificationThatOpensItsScreen() throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        assertNotNull(nextStarted());
        Robolectric.buildService(MoroGcmListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app@push").addData("message", "Doors open at 8").addData("title", "Tonight")
                        .addData("action", "moro://NewsViewController").addData("queue_id", "77").build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(1136711151);
        assertNotNull("the push's notification", shown);
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), tapped.getComponent().getClassName());

        Robolectric.buildActivity(Main.class, tapped).setup();
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the last one started
        assertEquals(NotificationServicePopupActivity.class.getName(), popup.getComponent().getClassName());
        Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("the push's action", NewsActivity.class.getName(), action.getComponent().getClassName());

        Robolectric.buildActivity(NotificationServicePopupActivity.class, popup).setup();
        AlertDialog[] dialog = {null}; // the push's message (HomeActivity's "Loading" may show meanwhile)
        RunningApp.waitFor("the push's message", () -> {
            for (android.app.Dialog open : ShadowDialog.getShownDialogs())
                if (open instanceof AlertDialog && "Doors open at 8".equals(String.valueOf(shadowOf((AlertDialog) open).getMessage())))
                    dialog[0] = (AlertDialog) open;
            return dialog[0] != null;
        });
        for (int i = 0; i < 100 && !received("tracking", "id", "queue-77"); i++) idle(1);
        assertTrue("the opened push is tracked", received("tracking", "id", "queue-77"));
        dialog[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        assertEquals(NewsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    private static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** the geofence's messages shown (HomeActivity's own prompts aside) */
    private static List<androidx.appcompat.app.AlertDialog> fenceMessages() {
        List<androidx.appcompat.app.AlertDialog> shown = new ArrayList<>();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.widget.TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && "Welcome to the venue: tonight's news is in".equals(message.getText().toString()))
                shown.add((androidx.appcompat.app.AlertDialog) dialog);
        }
        return shown;
    }

    @Test
    public void enteringAGeofenceShowsItsMessageOnceAndOkOpensItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(at(48.85, 2.35)); // outside the fence
        HomeActivity home = app.home();
        for (int i = 0; i < 100 && !received("geofencing", "app_id", ConfigHelper.getAppIdStatically()); i++) idle(1);
        idle(5);
        assertTrue("outside the fence: no message", fenceMessages().isEmpty());
        shadowOf(locations).simulateLocation(at(51.51, -0.12));
        idle(2);
        assertEquals("inside the fence: its message", 1, fenceMessages().size());
        fenceMessages().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(2);
        assertEquals(NewsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(locations).simulateLocation(at(51.515, -0.125)); // still inside: shown once
        idle(2);
        assertEquals(1, fenceMessages().size());
        assertFalse(home.isFinishing());
    }

    /** the unlock screen of a locked video, as its row opens it; its email dialog with `email` submitted */
    private ContentUnlockActivity submitEmail(String email) throws Exception {
        Robolectric.buildActivity(Main.class).setup();
        assertNotNull(nextStarted());
        Intent locked = new Intent(RuntimeEnvironment.getApplication(), ContentUnlockActivity.class)
                .putExtra("guid", "v9").putExtra("title", "Encore").putExtra("groupId", "").putExtra("lockType", "e4m")
                .putExtra("section", AppSections.VIDEOS);
        ContentUnlockActivity unlock = Robolectric.buildActivity(ContentUnlockActivity.class, locked).setup().get();
        unlock.findViewById(R.id.unlock_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_edit)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        return unlock;
    }

    @Test
    public void anEmailUnlocksALockedVideo() throws Exception {
        ContentUnlockActivity unlock = submitEmail("fan@example.com");
        Intent detail = nextStarted();
        assertTrue(received("email/submit", "email", "fan@example.com"));
        assertEquals("the unlocked video", VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v9", detail.getStringExtra("guid"));
        assertEquals(130, shadowOf(unlock).getResultCode());
        assertEquals(LockedContentModel.CONTENT_UNLOCKED, ContentManager.newInstance().getItemState("v9", "", AppSections.VIDEOS, "1"));
    }

    @Test
    public void aMalformedEmailIsNotSentAndTheVideoStaysLocked() throws Exception {
        ContentUnlockActivity unlock = submitEmail("not-an-email");
        idle(25);
        assertEquals(unlock.getString(R.string.error_invalid_email), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(received("email/submit", "email", "not-an-email"));
        assertFalse(unlock.isFinishing());
        assertEquals(LockedContentModel.CONTENT_LOCKED, ContentManager.newInstance().getItemState("v9", "", AppSections.VIDEOS, "1"));
    }
}
