package com.rennetec.library;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

class TriggerLocationUpdateRunnable implements Runnable {

    final ProximityService service;

    TriggerLocationUpdateRunnable(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Location l = service.locationListener.getLastLocation();

        if (ProximitySettings.debugLogging) {
            if (l != null) {
                Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation %f %f %f #fences %d", l.getLatitude(), l.getLongitude(), l.getAccuracy(), FenceList.getInstance(service.context).getFenceCount()));
            } else {
                Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation unknown #fences %d", FenceList.getInstance(service.context).getFenceCount()));
            }
        }

        if (FenceList.getInstance( service.context ).hasRangingFences()) {
            if (service.rangingLocationRequest == null) {
                return;
            }

            if (ProximitySettings.debugLogging) {
                Logger.logInfo(service.context, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", service.rangingLocationRequest.getPriority(), service.rangingLocationRequest.getInterval(), service.rangingLocationRequest.getFastestInterval()));
            }

            LocationUpdates.requestUpdates(service.context, service.rangingLocationRequest, service.locationListener);

        } else {
            if (service.locationRequest == null) {
                return;
            }

            if (ProximitySettings.debugLogging) {
                Logger.logInfo(service.context, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", service.locationRequest.getPriority(), service.locationRequest.getInterval(), service.locationRequest.getFastestInterval()));
            }

            LocationUpdates.requestUpdates(service.context, service.locationRequest, service.locationListener);
        }
    }
}
