package com.zalralor.devpackage;

import static com.zalralor.RunningApp.shown;
import static com.zalralor.RunningApp.build;
import static com.zalralor.RunningApp.find;
import static com.zalralor.RunningApp.nextStarted;
import static com.zalralor.RunningApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.RunningApp;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.events.EventDetailActivity;
import com.zalralor.devpackage.events.EventGoingFragment;
import com.zalralor.devpackage.events.EventPhotoPreviewUploadActivity;
import com.zalralor.devpackage.events.EventPhotosFragment;
import com.zalralor.devpackage.locations.VenuesActivity;
import com.zalralor.devpackage.locations.VenuesDetailActivity;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.devpackage.photos.PhotocardsCameraActivity;
import com.zalralor.devpackage.polls.PollDetailActivity;
import com.zalralor.devpackage.polls.PollsListActivity;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The app's writes against the backend stand-in: poll votes, mailing-list sign-up, check-ins, going to a show, show photos. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FormsTest {
    @Rule public final RunningApp app = new RunningApp();

    /** DataAccess reads a kept copy again within a minute: the copy kept of `url` is dropped, as a minute later */
    static void forget(String url) {
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), String.valueOf(url.hashCode())).delete();
    }

    /** lays out a list so its rows exist */
    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** the row at `position`, scrolled to and laid out */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** the polls tab, the open poll's detail screen; its answers listed */
    private org.robolectric.android.controller.ActivityController<PollDetailActivity> openPollScreen() throws Exception {
        PollsListActivity polls = app.open("Polls", PollsListActivity.class);
        ((View) shown(polls, "Next single?").getParent()).performClick(); // the active poll comes first
        org.robolectric.android.controller.ActivityController<PollDetailActivity> screen =
                org.robolectric.Robolectric.buildActivity(PollDetailActivity.class, nextStarted()).setup();
        PollDetailActivity detail = screen.get();
        waitFor("the answers are listed", () -> answers(detail) != null && answers(detail).getAdapter().getItemCount() == 3);
        return screen;
    }

    private PollDetailActivity openPoll() throws Exception {
        return openPollScreen().get();
    }

    private static RecyclerView answers(Activity detail) {
        for (View list : find(detail.getWindow().getDecorView(), RecyclerView.class))
            if (((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getAdapter().getClass().getSimpleName().startsWith("Polls"))
                return (RecyclerView) list;
        return null;
    }

    private static void vote(PollDetailActivity detail) {
        RecyclerView options = answers(detail);
        row(options, 0).performClick(); // "Blue Road"
        ShadowLooper.idleMainLooper();
        find(row(options, 2), android.widget.Button.class).stream()
                .filter(View::hasOnClickListeners).findFirst().get().performClick();
    }

    @Test
    public void aVoteIsCountedAndTheResultsShowIt() throws Exception {
        PollDetailActivity detail = openPoll();
        vote(detail);
        Intent results = nextStarted();
        assertTrue(detail.isFinishing());
        forget(ConfigManager.get().getPollsDetailUrl("1"));
        PollDetailActivity shown = build(PollDetailActivity.class, results);
        waitFor("the results are listed", () -> answers(shown) != null && answers(shown).getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper();
        // each answer had one vote; this one makes Blue Road 2 of 3
        RecyclerView rows = answers(shown);
        assertEquals("67%", ((TextView) row(rows, 1).findViewById(R.id.result_value)).getText().toString());
        assertEquals("33%", ((TextView) row(rows, 2).findViewById(R.id.result_value)).getText().toString());
    }

    @Test
    public void aVoteWhoseReplyComesOnceThePollIsLeftOpensNothing() throws Exception {
        org.robolectric.android.controller.ActivityController<PollDetailActivity> screen = openPollScreen();
        PollDetailActivity detail = screen.get();
        vote(detail);
        for (int i = 0; i < 2000 && !PreferenceManager.get().getBoolean(detail.getPollTakenKey(), false); i++) Thread.sleep(10);
        assertTrue("the vote is counted", PreferenceManager.get().getBoolean(detail.getPollTakenKey(), false));
        Thread.sleep(200); // the reply handed to the screen
        screen.pause().stop().destroy(); // the fan has left the poll
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aVoteOnAPollClosedMeanwhileIsRefused() throws Exception {
        PollDetailActivity detail = openPoll();
        ((com.dd.plist.NSDictionary) ((com.dd.plist.NSArray) app.backend.content.get("polls").objectForKey("polls"))
                .objectAtIndex(0)).put("past", "1");
        vote(detail);
        waitFor("the refusal is told", () -> detail.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
        assertFalse(PreferenceManager.get().getBoolean(detail.getPollTakenKey(), false));
    }

    /** fills the mailing-list form with a valid sign-up for `email` and submits it; the toast shown */
    private static String signUp(Intent tab, String email) throws Exception {
        MailingListActivity form = build(MailingListActivity.class, tab);
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.name)).setText("Ann");
        ((EditText) form.findViewById(R.id.surename)).setText("Lee");
        ((EditText) form.findViewById(R.id.email)).setText(email);
        form.findViewById(R.id.birthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Spinner gender = form.findViewById(R.id.gender);
        for (int i = 0; i < gender.getCount(); i++)
            if ("Female".equals(gender.getItemAtPosition(i))) gender.setSelection(i);
        ShadowLooper.idleMainLooper();
        ((CheckBox) form.findViewById(R.id.moro_agree)).setChecked(true);
        ShadowToast.reset();
        form.findViewById(R.id.submit_button).performClick();
        ShadowLooper.idleMainLooper();
        waitFor("the form is sent", form::isFinishing);
        waitFor("the answer is told", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aSignUpIsKeptWithTheGenderChosenAndTheSameAddressIsRefusedAfterwards() throws Exception {
        Intent tab = app.tapTab("Mailing list");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_submitted), signUp(tab, "ann@example.com"));
        assertEquals("Female", app.backend.received.stream().filter(r -> r.path.equals("mailinglist/post"))
                .findFirst().get().params.get("sex"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mailing_list_error_4003), signUp(tab, "ann@example.com"));
    }

    /** the device's location known, the app started; the venues screen as a location's check-in opens it */
    private Intent venues() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        app.home();
        LocationHelper.init();
        return new Intent(RuntimeEnvironment.getApplication(), VenuesActivity.class).putExtra("type", "foursquare");
    }

    /** the venues listed near the device; the detail screen a tap on the first opens */
    private static Intent firstVenue(Intent venues) throws Exception {
        VenuesActivity list = build(VenuesActivity.class, venues);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor("the venues are listed", () -> rows.getAdapter().getItemCount() == 3);
        find(row(rows, 0), View.class).stream()
                .filter(View::hasOnClickListeners).findFirst().get().performClick();
        return nextStarted();
    }

    private static String checkins(Intent venue) {
        List<String> keys = venue.getStringArrayListExtra("keys");
        return venue.getStringArrayListExtra("values").get(keys.indexOf("checkins"));
    }

    @Test
    public void aCheckInIsCountedOnTheVenueTheNextListShows() throws Exception {
        Intent venues = venues();
        PreferenceManager.get().setString("token", "fsq-token"); // as FoursquareLoginActivity keeps it
        Intent venue = firstVenue(venues);
        assertEquals("0", checkins(venue));
        VenuesDetailActivity detail = build(VenuesDetailActivity.class, venue);
        detail.findViewById(R.id.checkin_button).performClick();
        waitFor("the check-in is shown", () -> detail.findViewById(R.id.checked_in_container).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.checked_in_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1", checkins(firstVenue(venues)));
    }

    @Test
    public void aCheckInWithoutFoursquareSignInIsRefused() throws Exception {
        Intent venues = venues();
        PreferenceManager.get().setString("token", "");
        VenuesDetailActivity detail = build(VenuesDetailActivity.class, firstVenue(venues));
        detail.findViewById(R.id.checkin_button).performClick();
        waitFor("the refusal is told", () -> "Sign in to Foursquare to check in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, detail.findViewById(R.id.checked_in_container).getVisibility());
        assertEquals("0", checkins(firstVenue(venues)));
    }

    static <T> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** the app started, a show opened as the shows list opens it; its going and photos tabs made */
    private EventDetailActivity openShow() throws Exception {
        app.home();
        EventDetailActivity detail = build(EventDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("title", "Spring Tour Opener").putExtra("guid", "21").putExtra("position", 0).putExtra("initiator", AppSections.TOUR));
        waitFor("the show's tabs are made", () -> fragment(detail, EventGoingFragment.class) != null && fragment(detail, EventPhotosFragment.class) != null);
        return detail;
    }

    @Test
    public void goingToAShowIsCountedAndCancelled() throws Exception {
        PreferenceManager.get().setBoolean("isLoggedInFacebook", true); // as the social sign-in leaves it
        PreferenceManager.get().setString("myEvents", "121,"); // going to another show, whose id ends as this one's
        EventDetailActivity detail = openShow();
        View tab = fragment(detail, EventGoingFragment.class).getView();
        RecyclerView users = tab.findViewById(R.id.recyclerview);
        android.widget.Button going = tab.findViewById(R.id.going_button);
        assertEquals(detail.getString(R.string.i_am_going), going.getText().toString());
        going.performClick();
        waitFor("the fan going is listed", () -> users.getAdapter().getItemCount() == 1);
        assertEquals(detail.getString(R.string.cancel), going.getText().toString());
        going.performClick();
        waitFor("the going is cancelled", () -> detail.getString(R.string.i_am_going).equals(going.getText().toString()));
        waitFor("no fan going is listed", () -> users.getAdapter().getItemCount() == 0);
        assertEquals("121,", PreferenceManager.get().getString("myEvents"));
    }

    @Test
    public void cancellingAGoingTheServerDoesNotHoldIsRefused() throws Exception {
        PreferenceManager.get().setString("myEvents", "21,"); // kept from an earlier going the server no longer holds
        EventDetailActivity detail = openShow();
        android.widget.Button going = fragment(detail, EventGoingFragment.class).getView().findViewById(R.id.going_button);
        assertEquals(detail.getString(R.string.cancel), going.getText().toString());
        going.performClick();
        waitFor("the refusal is told", () -> detail.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(detail.getString(R.string.cancel), going.getText().toString());
        assertEquals("21,", PreferenceManager.get().getString("myEvents"));
    }

    @Test
    public void aPhotoUploadedToAShowIsListedInItsPhotos() throws Exception {
        EventDetailActivity detail = openShow();
        java.io.File picture = new java.io.File(detail.getCacheDir(), "stage.jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // the picture the gallery picker hands back
        detail.onActivityResult(122, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent upload = nextStarted();
        EventPhotoPreviewUploadActivity preview = build(EventPhotoPreviewUploadActivity.class, upload);
        ((EditText) preview.findViewById(R.id.caption)).setText("From the front row");
        View send = ((android.view.ViewGroup) preview.findViewById(R.id.right_buttons_layout)).getChildAt(0);
        appbackend.AppBackendServer.Action saves = app.backend.actions.put("tours/photos/upload",
                r -> new appbackend.AppBackendServer.Answer(503, "text/plain", new byte[0])); // the server busy
        send.performClick();
        waitFor("the failure is told", () -> preview.getString(R.string.error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(preview.isFinishing());
        app.backend.actions.put("tours/photos/upload", saves);
        send.performClick();
        waitFor("the photo is sent", preview::isFinishing);
        forget(ConfigManager.get().getTourPhotosUrl("21"));
        shadowOf(detail).receiveResult(upload, Activity.RESULT_OK, null);
        RecyclerView grid = fragment(detail, EventPhotosFragment.class).getView().findViewById(R.id.photos_grid);
        waitFor("the photo is listed", () -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void thePhotocardCameraOpensWithItsButtonsAndCloses() throws Exception {
        app.home();
        // as a tap on a card of the Photocards tab starts it
        Intent card = new Intent(RuntimeEnvironment.getApplication(), PhotocardsCameraActivity.class)
                .putExtra("url", app.backend.url() + "/i/320-480/card.png").putExtra("id", "1");
        PhotocardsCameraActivity camera = build(PhotocardsCameraActivity.class, card);
        View close = camera.findViewById(R.id.close_button);
        waitFor("the camera's buttons are on screen", () -> close.getGlobalVisibleRect(new Rect()));
        close.performClick();
        assertTrue(camera.isFinishing());
    }
}
