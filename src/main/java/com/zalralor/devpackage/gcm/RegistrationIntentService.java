/*
 * Takes a Firebase token from the intent extras and saves it under "gcm_token". It then hands the
 * token to ServerUtilities for upload and sends a local REGISTRATION_COMPLETE broadcast.
 */
package com.zalralor.devpackage.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no extras or no "firebase_token", an empty string is still stored and sent.
        String token = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null)
            token = intent.getExtras().getString("firebase_token", "");

        PreferenceManager.get().setString("gcm_token", token);

        L.i(TAG, "GCM Registration Token received");

        sendRegistrationToServer(token);

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent(MoroGcmListenerService.REGISTRATION_COMPLETE);
        // ServerUtilities only starts a thread, so this broadcast can fire before the upload
        // finishes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the push server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        ServerUtilities.register(token);
    }
}
