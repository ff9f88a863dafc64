package com.rennetec.library;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

// Fused location update requests through the connected Play services client
public class LocationUpdates {
    private static GoogleApiClient client;

    public static void bindClient(GoogleApiClient apiClient) { client = apiClient; }

    public static void startUpdates(Context context, LocationRequest request, LocationMonitor monitor) {
        requestUpdates(context, request, monitor);
    }

    public static void requestUpdates(Context context, LocationRequest request, LocationMonitor monitor) {
        if (client == null || !client.isConnected() || request == null) return;
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(client, request, monitor);
        } catch (SecurityException ex) {
            Logger.logError(context, "ProximitySDK", "requestUpdates: " + ex.getMessage());
        }
    }

    public static void stopUpdates(Context context, LocationMonitor monitor) {
        if (client == null || !client.isConnected()) return;
        LocationServices.FusedLocationApi.removeLocationUpdates(client, monitor);
    }
}
