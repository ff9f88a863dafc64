package com.zalralor.useractions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.graphics.Rect;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.NSString;
import com.zalralor.RunningApp;
import com.zalralor.devpackage.FavoritesActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.photos.PhotosGalleryActivity;
import com.zalralor.devpackage.topusers.TopUsersActivity;
import com.zalralor.devpackage.topusers.TopUsersHelpActivity;
import com.zalralor.devpackage.user.MessagesListActivity;
import com.zalralor.devpackage.user.MessagesRepliesActivity;
import com.zalralor.views.ActionButton;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.helpers.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalralor.devpackage.comments.CommentsActivity;
import com.zalralor.devpackage.comments.CommentsListFragment;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.devpackage.fanwall.FanWallActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import appbackend.AppBackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SocialActionsTest {
    @Rule public final RunningApp app = new RunningApp();

    private static CommentsListFragment comments(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof CommentsListFragment) return (CommentsListFragment) fragment;
        return null;
    }

    /** signs in as the app does once Facebook's login hands it a profile: the profile goes to the backend */
    /** the rows a list shows, laid out on screen */
    private static List<View> rows(RecyclerView list) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect())) found.add(list.getChildAt(i));
        return found;
    }

    /** the texts of the views `id` in the rows that have one */
    private static List<String> texts(List<View> rows, int id) {
        List<String> found = new ArrayList<>();
        for (View row : rows)
            if (row.findViewById(id) != null) found.add(((TextView) row.findViewById(id)).getText().toString());
        return found;
    }

    private static List<View> commentRows(CommentsListFragment fragment) {
        return rows(fragment.getView().findViewById(R.id.recyclerview));
    }

    private static List<String> commentTexts(CommentsListFragment fragment) {
        return texts(commentRows(fragment), R.id.comment_tv);
    }

    private static List<String> wallTexts(FanWallActivity wall) {
        return commentTexts(comments(wall));
    }

    private FanWallActivity openWall() throws Exception {
        PreferenceManager.get().setBoolean("isLoggedInFacebook", false);
        FanWallActivity wall = app.open("Fan Wall", FanWallActivity.class);
        RunningApp.waitFor("the wall's comments", () -> comments(wall) != null && comments(wall).getView() != null && wallTexts(wall).size() == 2);
        assertEquals(List.of("Who is going to the next one?", "Great show last night!"), wallTexts(wall));
        return wall;
    }

    @Test
    public void aCommentPostedOnTheFanWallIsInTheListReRead() throws Exception {
        FanWallActivity wall = openWall();
        RunningApp.signIn(wall);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ((EditText) wall.findViewById(R.id.comment_text)).setText("See you there");
        wall.findViewById(R.id.post_icon_layout).performClick();
        RunningApp.waitFor("the posted comment re-read", () -> wallTexts(wall).size() == 3);
        assertEquals(List.of("See you there", "Who is going to the next one?", "Great show last night!"), wallTexts(wall));
        assertEquals("", ((EditText) wall.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void postingSignedOutOpensTheAccountScreenAndPostsNothing() throws Exception {
        FanWallActivity wall = openWall();
        ((EditText) wall.findViewById(R.id.comment_text)).setText("See you there");
        wall.findViewById(R.id.post_icon_layout).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserAccountActivity.class.getName(), next.getComponent().getClassName());
        for (AppBackendServer.Request request : app.backend.received) assertNotEquals("comments/post", request.path);
    }

    /** the fan wall's photos tab; a tap on the first comment's photo, "Great show last night!" */
    private PhotosGalleryActivity openWallPhoto() throws Exception {
        GridView grid = openWall().findViewById(R.id.photos_grid);
        RunningApp.waitFor("the wall's photos", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotosGalleryActivity gallery = Robolectric.buildActivity(PhotosGalleryActivity.class, next).setup().get();
        RunningApp.waitFor("the photo's likes read", () -> app.backend.received.stream().anyMatch(r -> r.path.equals("likes/index")));
        return gallery;
    }

    private static ActionButton action(PhotosGalleryActivity gallery, ActionButton.Type type) {
        for (View button : RunningApp.find(gallery.getWindow().getDecorView(), ActionButton.class))
            if (((ActionButton) button).getType() == type) return (ActionButton) button;
        return null;
    }

    @Test
    public void aLikeOnAFanWallPhotoIsKeptAndTheReReadCountShowsIt() throws Exception {
        PhotosGalleryActivity gallery = openWallPhoto();
        ActionButton like = action(gallery, ActionButton.Type.LIKE);
        like.performClick();
        TextView count = like.findViewById(R.id.action_value), icon = like.findViewById(R.id.action_icon);
        RunningApp.waitFor("the like count re-read", () -> count.getText().toString().equals("1"));
        assertEquals("the like count re-read", "1", count.getText().toString());
        assertEquals("shown as liked", gallery.getString(R.string.ic_like_selected), icon.getText().toString());
    }

    @Test
    public void aCommentWithAPictureGoesAsMultipartAndTheListReReadShowsIt() throws Exception {
        FanWallActivity wall = openWall();
        RunningApp.signIn(wall);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wall.findViewById(R.id.photo_icon_layout).performClick();
        AlertDialog source = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        source.getListView().performItemClick(null, 1, 1); // choose a photo
        ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RunningApp.waitFor("the picture attached", () -> wall.findViewById(R.id.photo_attached_layout).getVisibility() == View.VISIBLE);
        ((EditText) wall.findViewById(R.id.comment_text)).setText("From the front row");
        wall.findViewById(R.id.post_icon_layout).performClick();
        RunningApp.waitFor("the picture comment re-read", () -> wallTexts(wall).contains("From the front row")); // its taller row leaves room for two
        View row = commentRows(comments(wall)).get(0);
        assertEquals("From the front row", ((TextView) row.findViewById(R.id.comment_tv)).getText().toString());
        assertEquals("the picture it shows", View.VISIBLE, row.findViewById(R.id.attachment_iv).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.photo_attached_layout).getVisibility());
    }

    @Test
    public void aCommentOpensWithItsRepliesAndAFlagIsKept() throws Exception {
        FanWallActivity wall = openWall();
        commentRows(comments(wall)).get(1).performClick(); // "Great show last night!", one reply
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CommentsRepliesActivity replies = Robolectric.buildActivity(CommentsRepliesActivity.class, next).setup().get();
        RunningApp.waitFor("the comment's replies", () -> comments(replies) != null && commentTexts(comments(replies)).size() == 1);
        assertEquals(List.of("It was!"), commentTexts(comments(replies)));
        assertEquals("Great show last night!", ((TextView) replies.findViewById(R.id.news_title)).getText().toString());
        RunningApp.tapIcon(replies, R.string.ic_report);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor("the flag kept", () -> replies.getString(R.string.comment_flagged).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(replies.getString(R.string.comment_flagged), ShadowToast.getTextOfLatestToast());
        replies.findViewById(R.id.thumbnail_iv).performClick(); // the author's avatar: his profile
        RunningApp.shown(RunningApp.build(UserProfileActivity.class, RunningApp.nextStarted()), "Sam");
    }

    @Test
    public void aMessageSentInAThreadIsInTheThreadReRead() throws Exception {
        RunningApp.signIn(openWall());
        Intent messagesIntent = new Intent(RuntimeEnvironment.getApplication(), MessagesListActivity.class)
                .putExtra("title", "Messages"); // as the account screen's Messages row starts it
        MessagesListActivity messages = Robolectric.buildActivity(MessagesListActivity.class, messagesIntent).setup().get();
        RecyclerView threads = messages.findViewById(android.R.id.list);
        RunningApp.waitFor("the message threads", () -> threads.getAdapter().getItemCount() == 1);
        View thread = rows(threads).get(0);
        assertEquals("Welcome to the fan club", ((TextView) thread.findViewById(R.id.comment_tv)).getText().toString());
        thread.findViewById(R.id.view_foreground).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessagesRepliesActivity chat = Robolectric.buildActivity(MessagesRepliesActivity.class, next).setup().get();
        RecyclerView lines = chat.findViewById(android.R.id.list);
        RunningApp.waitFor("the thread's messages", () -> lines.getAdapter().getItemCount() == 2);
        assertEquals(List.of("Welcome to the fan club", "Thanks!"), texts(rows(lines), R.id.comment_tv));
        RunningApp.tapIcon(chat, R.string.ic_content_comment);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.post_comment_text)).setText("See you at the show");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor("the sent message re-read", () -> lines.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Welcome to the fan club", "Thanks!", "See you at the show"), texts(rows(lines), R.id.comment_tv));
    }

    @Test
    public void aCommentDeletedFromMyCommentsIsGoneFromTheReRead() throws Exception {
        RunningApp.signIn(openWall());
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
                .putExtra("profileComments", true).putExtra("title", "My comments"); // as the account screen starts it
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, mine).setup().get();
        RunningApp.waitFor("my comments", () -> comments(comments) != null && commentTexts(comments(comments)).size() == 2);
        assertEquals(List.of("Who is going to the next one?", "It was!"), commentTexts(comments(comments)));
        ((CheckBox) commentRows(comments(comments)).get(1).findViewById(R.id.checkbox_delete)).setChecked(true);
        RunningApp.tapIcon(comments, R.string.ic_delete_comments);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RunningApp.waitFor("the deleted comment gone", () -> commentTexts(comments(comments)).size() == 1);
        assertEquals(List.of("Who is going to the next one?"), commentTexts(comments(comments)));
    }

    @Test
    public void aFavoriteMarkedOnAPhotoIsListedInTheFavoritesTabAndAnUnmarkHolds() throws Exception {
        PhotosGalleryActivity gallery = openWallPhoto();
        ActionButton favorite = action(gallery, ActionButton.Type.FAVORITE);
        favorite.performClick();
        TextView icon = favorite.findViewById(R.id.action_icon);
        RunningApp.waitFor("the favorite marked", () -> icon.getText().toString().equals(gallery.getString(R.string.ic_favorite_selected)));
        assertEquals(gallery.getString(R.string.ic_favorite_selected), icon.getText().toString());
        FavoritesActivity favorites = app.open("Favorites", FavoritesActivity.class);
        ((View) RunningApp.shown(favorites, "Great show last night!").getParent()).performClick();
        RunningApp.build(FanWallActivity.class, RunningApp.nextStarted()); // a fan wall photo opens its wall
        // reopened, the photo shows it marked; a tap takes it out, and so it stays
        PhotosGalleryActivity again = openWallPhoto();
        TextView marked = action(again, ActionButton.Type.FAVORITE).findViewById(R.id.action_icon);
        assertEquals(again.getString(R.string.ic_favorite_selected), marked.getText().toString());
        action(again, ActionButton.Type.FAVORITE).performClick();
        RunningApp.waitFor("the unmark sent", () -> app.backend.received.stream().anyMatch(r -> r.path.equals("favorites/delete")));
        assertTrue("the unmark is sent", app.backend.received.stream().anyMatch(r -> r.path.equals("favorites/delete")));
        TextView unmarked = action(openWallPhoto(), ActionButton.Type.FAVORITE).findViewById(R.id.action_icon);
        assertEquals(again.getString(R.string.ic_favorite_normal), unmarked.getText().toString());
    }

    @Test
    public void theAccountScreenShowsTheSignedInFansHeader() throws Exception {
        app.backend.tab("MyAccount", "Account");
        RunningApp.signIn(openWall());
        UserAccountActivity account = app.open("Account", UserAccountActivity.class);
        RunningApp.shown(account, "Jo");
        assertTrue("the status box is on screen", account.findViewById(R.id.status_tv).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void theShareDialogListsTheServicesWithTheirIconsAndSignedOutItsFacebookRowStartsTheLogin() throws Exception {
        app.backend.config().put("kSharingEnabled", "1");
        app.backend.config().put("socialServices", new NSArray(new NSString("twitter"), new NSString("facebook")));
        TopUsersActivity top = app.open("Top Fans", TopUsersActivity.class);
        RunningApp.tapIcon(top, R.string.ic_help);
        TopUsersHelpActivity info = RunningApp.build(TopUsersHelpActivity.class, RunningApp.nextStarted());
        RunningApp.shown(info, info.getString(R.string.share_app_button_text)).performClick();
        ListView options = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        RunningApp.idle(2);
        List<String> services = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView option = (TextView) options.getChildAt(i).findViewById(android.R.id.text1);
            services.add(option.getText().toString());
            assertNotNull("its icon", option.getCompoundDrawables()[0]);
        }
        assertEquals(List.of(info.getString(R.string.twitter), info.getString(R.string.facebook)), services);
        // signed out, the Facebook row starts Facebook's login; no Facebook here: its cancel comes back, the screen stays
        View facebook = options.getChildAt(1);
        assertTrue("the Facebook row is on screen", RunningApp.onScreen(facebook));
        RunningApp.tap(facebook);
        ShadowActivity.IntentForResult login = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(com.facebook.FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(info).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue("the screen stays", !info.isFinishing());
        RunningApp.shown(info, info.getString(R.string.share_app_button_text));
    }
}
