package com.zalralor.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Locale;

/**
 * The device's recent location: init() starts following the providers the app may use;
 * listeners get the updates while they are added.
 */
public final class LocationHelper {
	public static final String TAG = LocationHelper.class.getName();
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 50;

	private static Location recentLocation;

	private LocationHelper() {
	}

	private static LocationManager manager() {
		return (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
	}

	private static boolean permitted() {
		return App.get().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| App.get().checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	private static final LocationListener recentListener = new com.zalralor.events.LocationAdapter(TAG) {
		@Override
		public void onLocationChanged(Location location) {
			super.onLocationChanged(location);
			if (location != null)
				recentLocation = location;
		}
	};

	/** takes the last known location and follows the enabled providers */
	@SuppressWarnings("MissingPermission")
	public static void init() {
		if (!permitted())
			return;
		LocationManager lm = manager();
		for (String provider : lm.getProviders(true)) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null && (recentLocation == null || last.getTime() > recentLocation.getTime()))
				recentLocation = last;
		}
		addListener(recentListener);
	}

	@SuppressWarnings("MissingPermission")
	public static void addListener(LocationListener listener) {
		if (!permitted())
			return;
		LocationManager lm = manager();
		for (String provider : lm.getProviders(true))
			lm.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener, Looper.getMainLooper());
	}

	public static void removeListener(LocationListener listener) {
		manager().removeUpdates(listener);
	}

	public static Location getRecentLocation() {
		return recentLocation;
	}

	public static String latLonString(Location location) {
		if (location == null)
			return "";
		return String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
	}
}
