package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalralor.devpackage.gcm.RegistrationIntentService;
import com.zalralor.devpackage.gcm.ServerUtilities;

/** Registers the device for push messages: its Firebase token goes to the push server (RegistrationIntentService). */
public final class GooglePlayServicesHelper {
	public static final String TAG = GooglePlayServicesHelper.class.getName();

	private GooglePlayServicesHelper() {
	}

	private static boolean playServicesAvailable(Activity activity) {
		return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}

	/** asks Firebase for the token and hands it to RegistrationIntentService */
	public static void registerGCMUser(final Activity activity) {
		if (!playServicesAvailable(activity)) {
			L.w(TAG, "Google Play services unavailable: no push registration");
			return;
		}
		try {
			FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
				PreferenceManager.get().setBoolean("registered_gcm", true);
				Intent intent = new Intent(activity, RegistrationIntentService.class);
				intent.putExtra("firebase_token", token);
				activity.startService(intent);
			});
		} catch (Exception e) {
			L.e(TAG, "Firebase is not set up", e);
		}
	}

	/** sends the token kept from the last registration again (the push server may have lost it) */
	public static void tryToResendFirebaseToken(Activity activity) {
		String token = PreferenceManager.get().getString("gcm_token");
		if (PreferenceManager.get().getBoolean("registered_gcm") && !Utils.isEmpty(token))
			ServerUtilities.register(token);
	}
}
