package com.rennetec.library;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Geo Fence Error Codes.
 * This class handles building and returning error messages for geofence status codes
 * returned by Google Play Services.
 *
 */
public class GeofenceErrors {
    /**
     * Build and Get Error Message.
     * @param   errorCode
     *
     * @return  string error message
     *
     */
    public static String getErrorMessage(int errorCode) {
        // Only these three Play Services codes get specific text. Any other code gets the generic
        // message.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Error: too many geofences registered";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Error: Too many Geofence PendingIntents to the addGeofences() call";
            default:
                return "Unknown error: the Geofence service is not available now";
        }
    }
}
