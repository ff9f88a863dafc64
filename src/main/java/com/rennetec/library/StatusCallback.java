package com.rennetec.library;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Logs failed Location Services results and ignores successful ones.
 */
class StatusCallback implements ResultCallback {

    final GeofenceServerRunner client;

    StatusCallback(GeofenceServerRunner client) { this.client = client; }

    /**
     * Logs a readable message when a Location Services request did not succeed.
     * @param status The Status code returned from Location Services
     */
    public void handleStatus(Status status) {
        if (!status.isSuccess()) {
            // Get the status code for the error and log it using a user-friendly message.
            String statusStr = GeofenceErrors.getErrorMessage(status.getStatusCode());
            // Failures are only logged, and only when debugLogging is on. Nothing is retried here.
            if (ProximitySettings.debugLogging) { Log.i("ProximitySDK", statusStr); }
        }
    }

    @Override
    public void onResult(Result result) {
        // This assumes every result is a Status. Any other Result type throws ClassCastException.
        handleStatus((Status)result);
    }
}
