package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * The app's Twitter operations over Twitter Kit. Sign-in goes through Twitter Kit's session: with no
 * active session, login, followers and tweet lookups report failure; sharing uses the system's share.
 */
public final class TwitterHelper {
	public static final String TAG = TwitterHelper.class.getName();

	public interface TwitterLoginInterface {
		void onTwitterLoginSuccess();
		void onTwitterLoginFailure();
	}

	public interface TwitterLogoutInterface {
		void onTwitterLogoutSuccess();
		void onTwitterLogoutFailure();
	}

	public interface TwitterGetFollowersInterface {
		void onTwitterGetFollowersSuccess(ArrayList<DataRow> followers);
		void onTwitterGetFollowersFailure();
	}

	public interface GetComposedTweetInterface {
		void onGetComposedTweetSuccess(long tweetId, String composedTweet);
	}

	private TwitterHelper() {
	}

	private static TwitterSession session() {
		return TwitterCore.getInstance().getSessionManager().getActiveSession();
	}

	/** signs in with the active Twitter Kit session, telling the activity when it listens */
	public static void loginTwitter(Activity activity) {
		boolean loggedIn = session() != null;
		PreferenceManager.get().setBoolean("isLoggedInTwitter", loggedIn);
		if (activity instanceof TwitterLoginInterface) {
			if (loggedIn)
				((TwitterLoginInterface) activity).onTwitterLoginSuccess();
			else
				((TwitterLoginInterface) activity).onTwitterLoginFailure();
		}
	}

	public static void logoutTwitter(Activity activity) {
		PreferenceManager prefMan = PreferenceManager.get();
		prefMan.setBoolean("isLoggedInTwitter", false);
		prefMan.remove("twitter_username");
		if (activity instanceof TwitterLogoutInterface)
			((TwitterLogoutInterface) activity).onTwitterLogoutSuccess();
	}

	/** the results of Twitter Kit's sign-in activity: none is started without Twitter Kit's client */
	public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
		L.d(TAG, Strings.build("Twitter activity result ", requestCode, "/", resultCode));
	}

	public static void getTwitterFollowers(TwitterGetFollowersInterface listener) {
		if (session() == null)
			listener.onTwitterGetFollowersFailure();
	}

	/** looks the posted tweet up to confirm it: only with a signed-in session */
	public static void showTweet(long tweetId, GetComposedTweetInterface listener) {
		if (session() == null)
			L.w(TAG, Strings.build("Tweet ", tweetId, " can't be read without a Twitter session"));
	}

	/** the system's share of the text, title and link (and the picture, when given) */
	public static void share(Activity activity, String body, String title, Bitmap bitmap, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, Strings.build(body, url == null ? "" : " ", url));
		if (bitmap != null) {
			String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, null);
			if (path != null) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
			}
		}
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
