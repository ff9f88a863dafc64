/*
 * Implements Android's LocationListener purely for logging. Every callback writes a debug line
 * through L, prefixed with the callback name and the token passed to the constructor, so output
 * from separate listeners can be told apart. A null location is logged as a warning instead of a
 * debug line.
 */
package com.zalralor.events;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Strings;

/**
 * <p>
 * Location listener that logs each callback, tagged with the given log token
 * </p>
 */
public class LocationAdapter implements LocationListener {
	public static final String TAG = LocationAdapter.class.getName();
	private String logToken;

	public LocationAdapter(String logToken) {
		this.logToken = logToken;
    }

	@Override
	public void onLocationChanged(Location location) {
		// latLonString is only ever called with a non-null location; the null case takes the
		// warning branch instead.
		if (location != null) {
			L.d(TAG, Strings.build("onLocationChanged() callback [",
					logToken, "] location: ", LocationHelper.latLonString(location)));
		} else {
			L.w(TAG, "Location could not be retrieved: null");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		 L.d(TAG, Strings.build("onProviderDisabled() callback [", logToken, "] provider: ", provider));
	}

	@Override
	public void onProviderEnabled(String provider) {
		L.d(TAG, Strings.build("onProviderEnabled() callback [", logToken, "] provider: ", provider));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// status is an int, so it goes through String.valueOf before being joined with the other
		// string parts.
		L.d(TAG, Strings.build("onStatusChanged() callback [", logToken, "] provider: ", provider, ", status: ", String.valueOf(status)));
	}
}
