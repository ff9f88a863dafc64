package com.zalralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.Profile;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.LauncherButton;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.mediaplayer.MediaPlayerService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appbackend.AppBackendServer;

/**
 * The app as its tests run it: before each test the app's kept state from earlier tests in this JVM is dropped, the
 * backend stand-in is started on 127.0.0.1 with ConfigHelper.server pointed at it, and Facebook's init provider is
 * created as Android creates the manifest's providers, and the music player's service is there for the start to bind
 * (Robolectric connects a bound service only through the binder registered for it); after it the stand-in stops.
 * Main → HomeActivity and a tap on a launcher tab are the ways into the app's screens.
 */
public class RunningApp extends ExternalResource {
    public AppBackendServer backend;
    /** the music player's service, as Android creates it once the start binds it */
    public MediaPlayerService player;
    private HomeActivity home;

    @Override
    protected void before() throws Throwable {
        forgetKept();
        backend = new AppBackendServer();
        ConfigHelper.server = backend.url();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "com.turfpath.app_23335.FacebookInitProvider");
        Profile.setCurrentProfile(null); // Facebook's SDK keeps the last test's sign-in
        player = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), player.onBind(null));
    }

    @Override
    protected void after() {
        backend.stop();
    }

    /** what the app keeps in static fields while its process lives, back to how a new process starts */
    private static void forgetKept() throws Exception {
        ConfigHelper.nullify();
        ConfigManager.nullify();
        set("com.zalralor.helpers.PreferenceManager", "instance", null); // it holds the last test's preferences
        set("com.zalralor.devpackage.startup.DataDisclaimerTask", "prefMan", PreferenceManager.get());
        set("com.zalralor.dataaccess.ImageAccess", "instance", null);
        set("com.zalralor.helpers.BillingClientLifecycle", "instance", null);
        set("com.zalralor.helpers.LocationHelper", "recentLocation", null);
        set("com.zalralor.devpackage.home.MediaPlayerTask", "mediaPlayerServiceBound", false);
        set("com.zalralor.devpackage.home.MediaPlayerTask", "mediaPlayerService", null);
        set("com.zalralor.devpackage.ConnectivityChangeBroadcastReceiver", "netwrokStateUp", null);
        set("com.zalralor.devpackage.events.EventsListActivity", "sorting", "");
        set("com.zalralor.dataaccess.DataAccess", "networkDataTimestamps", new java.util.HashMap<String, Long>());
    }

    private static void set(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Main started against the stand-in; the HomeActivity it starts, its launcher built */
    public HomeActivity home() throws Exception {
        if (home != null) return home;
        Robolectric.buildActivity(Main.class).setup();
        Intent started = nextStarted();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, started).setup().get();
        idle(100);
        return home;
    }

    /** a tap on the launcher tab labelled `label` (after the two seconds the launcher ignores taps); what it starts */
    public Intent tapTab(String label) throws Exception {
        View root = home().getWindow().getDecorView();
        Thread.sleep(2100);
        for (View button : find(root, LauncherButton.class))
            if (texts(button).contains(label)) {
                button.performClick();
                return nextStarted();
            }
        throw new AssertionError("no launcher tab " + label);
    }

    public <T extends Activity> T open(String label, Class<T> type) throws Exception {
        return build(type, tapTab(label));
    }

    /** the screen `intent` starts, which must be a `type`, created, started and resumed */
    public static <T extends Activity> T build(Class<T> type, Intent intent) {
        assertNotNull("a screen is started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** a tap on the row that holds the view: on the first that takes taps, or on its item of a list */
    public static void tap(View view) {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        list.performItemClick(view, list.getPositionForView(view), 0);
    }

    /** the toolbar icon (a font icon's text) of the screen, tapped */
    public static void tapIcon(Activity screen, int icon) {
        for (View view : find(screen.findViewById(com.zalralor.devpackage.R.id.toolbar), TextView.class))
            if (((TextView) view).getText().toString().equals(screen.getString(icon))) {
                tap(view);
                return;
            }
        throw new AssertionError("no toolbar icon " + screen.getString(icon));
    }

    /** the fan Jo signed in as the app does once Facebook's login hands it a profile: the profile goes to the backend */
    public static void signIn(BaseSocialActivity activity) throws InterruptedException {
        Profile.setCurrentProfile(new Profile("1001", "Jo", null, "Fan", "Jo Fan", null));
        activity.updateFacebookProfile();
        waitFor("signed in", () -> PreferenceManager.get().getBoolean("isLoggedInFacebook"));
    }

    /** runs the main looper while background threads work, `times` × 100 ms */
    public static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** idles until the condition holds, for up to 20 s; fails saying `what` if it doesn't */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        boolean held = condition.getAsBoolean();
        for (int i = 0; i < 400 && !held; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            held = condition.getAsBoolean();
        }
        assertTrue(what, held);
    }

    /** the next screen the app starts, waited for */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor("a screen is started", () ->
                (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** waits until the screen shows, laid out and on screen, a text view reading `text`; returns it */
    public static TextView shown(Activity activity, String text) throws InterruptedException {
        final TextView[] found = new TextView[1];
        waitFor(activity.getClass().getSimpleName() + " shows \"" + text + "\"", () -> {
            for (View view : find(activity.getWindow().getDecorView(), TextView.class))
                if (text.equals(((TextView) view).getText().toString()) && onScreen(view)) found[0] = (TextView) view;
            return found[0] != null;
        });
        return found[0];
    }

    /** the tab of the screen's TabLayout captioned `caption`, tapped; the pager's scroll to its page computed */
    public static void tapTabOf(Activity screen, String caption) throws InterruptedException {
        View tab = shown(screen, caption);
        while (!(tab instanceof com.google.android.material.tabs.TabLayout.TabView)) tab = (View) tab.getParent();
        tab.performClick();
        idle(5); // no frames are drawn here: the pager's smooth scroll, its time passed, is computed once
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(com.zalralor.devpackage.R.id.viewpager)).computeScroll();
    }

    /** the labels of the launcher's buttons the screen shows: laid out, visible (their pictures loaded) and on screen */
    public static List<String> tabsShown(Activity home) {
        List<String> shown = new ArrayList<>();
        for (View button : find(home.getWindow().getDecorView(), LauncherButton.class))
            for (View label : find(button, TextView.class))
                if (onScreen(label)) shown.add(((TextView) label).getText().toString());
        return shown;
    }

    /** whether the view is shown, laid out and on screen (a non-empty visible rect) */
    public static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View text : find(root, TextView.class)) texts.add(((TextView) text).getText().toString());
        return texts;
    }
}
