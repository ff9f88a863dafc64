/*
 * Returns the device's last known location from the fused location provider, using the Google API
 * client held by the running ProximityService instance.
 */
package com.rennetec.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationServices;

public class LocationHelper2 {

    private Context context;
    private Location lastLocation;

    public LocationHelper2(Context context) {
        this.context = context;
    }

    public Location getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine location permission the result is null, even if a location was fetched
            // earlier.
            return null;
        }
        if (!(ProximityService.getInstance() == null || ProximityService.getInstance().googleApiClient == null)) {
            this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(ProximityService.getInstance().googleApiClient);
        }
        // When no service or client exists, the location from an earlier successful call is
        // returned, or null if there was none.
        return this.lastLocation;
    }
}
