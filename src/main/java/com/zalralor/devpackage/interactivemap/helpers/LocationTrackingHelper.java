/*
 * Static helpers for location tracking on the map. They test whether a device location lies inside
 * image bounds, whether a network is connected, and whether GPS-based location is switched on.
 * They also build the location request used for updates. None of them keeps state between calls.
 */
package com.zalralor.devpackage.interactivemap.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalralor.helpers.App;

public class LocationTrackingHelper {

    /**
     * Requested update interval in milliseconds, passed to LocationRequest.setInterval.
     */
    public static final int LOCATION_INTERVAL = 1000;
    /**
     * Updates are accepted no faster than every 500 ms, even if other requests deliver them more
     * often.
     */
    public static final int FASTEST_INTERVAL = 500;

    public static boolean insideBoundaries(Location location, LatLngBounds imageBounds) {

        LatLng myPosition = new LatLng(location.getLatitude(), location.getLongitude());

        return imageBounds.contains(myPosition);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Both checks must pass: the GPS provider must be enabled and the allowed-providers setting
     * must be non-null and non-empty. A device with only network location on returns false.
     */
    public static boolean isLocationServicesEnable(){
        LocationManager lm = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        String locationProviders = Settings.Secure.getString(App.get().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        return (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationProviders != null && !locationProviders.equals(""));
    }

    /**
     * Asks for high-accuracy updates at the intervals above.
     */
    public static LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(LOCATION_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }
}
