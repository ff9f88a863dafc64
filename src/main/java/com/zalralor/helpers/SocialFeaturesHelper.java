package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.zalralor.devpackage.user.UserAccountActivity;

/** Signing in to and out of the social accounts the app's social features need. */
public final class SocialFeaturesHelper {

	private SocialFeaturesHelper() {
	}

	/** the account screen, where the user signs in */
	public static void logInSocialAccount(Activity activity) {
		if (activity != null)
			activity.startActivity(new Intent(activity, UserAccountActivity.class));
	}

	public static void logoutFacebook(Activity activity, Runnable done) {
		LoginManager.getInstance().logOut();
		PreferenceManager prefMan = PreferenceManager.get();
		prefMan.setBoolean("isLoggedInFacebook", false);
		prefMan.remove("fbuid");
		prefMan.remove("fbsession");
		activity.runOnUiThread(done);
	}

	public static void logoutFoursquare(Activity activity, Runnable done) {
		PreferenceManager prefMan = PreferenceManager.get();
		prefMan.setBoolean("isLoggedInFoursquare", false);
		prefMan.remove("token");
		activity.runOnUiThread(done);
	}
}
