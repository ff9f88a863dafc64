/*
 * Handles the result of adding geofences to Google Play Services: on failure, and only when debug
 * logging is on, it logs a message mapped from the status code, using the owning runner's context.
 */
package com.rennetec.library;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/*
 * Internal use class for geofence callback status.
 */
class AddFencesCallback implements ResultCallback {

    final GeofenceServerRunner owner;

    AddFencesCallback(GeofenceServerRunner owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result result) {
        // The cast relies on the add call yielding a PendingResult<Status>; any other Result type
        // would throw.
        onStatusResult((Status) result);
    }

    public void onStatusResult(Status status) {
        if (!status.isSuccess()) {
            String errorMessage = GeofenceErrors.getErrorMessage(status.getStatusCode());
            if (ProximitySettings.debugLogging) {
                Logger.logInfo(this.owner.context, "ProximitySDK", "GeofenceServerRunner: " +
                        "addFencesToGooglePlay " + errorMessage);
            }
        }
    }
}
