/*
 * Switches location updates back to the service's primary request, after logging the last known
 * location and the number of fences. Nothing happens when locationMonitor is null, and no request
 * is made when primaryRequest is null.
 */
package com.rennetec.library;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

class StopLocationUpdateRunnable implements Runnable {

    final ProximityService service;

    StopLocationUpdateRunnable(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Both the logging and the request depend on locationMonitor, which is also the listener
        // passed to requestUpdates.
        if (service.locationMonitor != null) {
            Location l = service.locationMonitor.getLastLocation();

            if (ProximitySettings.debugLogging) {
                if (l != null) {
                    Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation %f %f %f #fences %d", l.getLatitude(), l.getLongitude(), l.getAccuracy(), FenceList.getInstance(service.context).size()));
                } else {
                    Log.i("ProximitySDK", String.format("mStopTriggerLocationUpdate (location trace) - stopping. lastKnowLocation unknown #fences %d", FenceList.getInstance(service.context).size()));
                }
            }

            if (service.primaryRequest != null) {
                if (ProximitySettings.debugLogging) {
                    Logger.logInfo(service.context, "ProximitySDK", String.format(Locale.US, "mStopTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", service.primaryRequest.getPriority(), service.primaryRequest.getInterval(), service.primaryRequest.getFastestInterval()));
                }
                // Always uses primaryRequest, whereas TriggerLocationUpdateRunnable picks the
                // secondary request while ranging fences exist.
                LocationUpdates.requestUpdates(service.context, service.primaryRequest, service.locationMonitor);
            }
        }
    }
}
