package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;

// Receives the fused location updates the service requests; keeps the latest one
public class LocationMonitor implements LocationListener {
    private final Context context;
    private final ProximitySettings settings;
    private Location lastLocation;

    public LocationMonitor(Context context, ProximitySettings settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    public Location getLastLocation() {
        return lastLocation != null ? lastLocation : new LocationHelper2(context).getLastLocation();
    }
}
