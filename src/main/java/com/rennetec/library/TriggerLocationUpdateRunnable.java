/*
 * Requests location updates through LocationUpdates, using the secondary request when FenceList
 * has ranging fences and the primary request otherwise. The service's locationMonitor receives the
 * updates and also supplies the last location logged first. When the chosen request is null, the
 * method returns without falling back to the other one.
 */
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
        // Unlike StopLocationUpdateRunnable, this reads locationMonitor without a null check, so
        // the monitor must be set before this runs.
        Location l = service.locationMonitor.getLastLocation();

        if (ProximitySettings.debugLogging) {
            if (l != null) {
                Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation %f %f %f #fences %d", l.getLatitude(), l.getLongitude(), l.getAccuracy(), FenceList.getInstance(service.context).size()));
            } else {
                Log.i("ProximitySDK", String.format("mTriggerLocationUpdate (location trace) - starting. lastKnowLocation unknown #fences %d", FenceList.getInstance(service.context).size()));
            }
        }

        // This is the only input to the choice. For example, with ranging fences present and
        // secondaryRequest null, no request is made even if primaryRequest is set.
        if (FenceList.getInstance( service.context ).hasRangingFences()) {
            if (service.secondaryRequest == null) {
                return;
            }

            if (ProximitySettings.debugLogging) {
                Logger.logInfo(service.context, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", service.secondaryRequest.getPriority(), service.secondaryRequest.getInterval(), service.secondaryRequest.getFastestInterval()));
            }

            LocationUpdates.requestUpdates(service.context, service.secondaryRequest, service.locationMonitor);

        } else {
            if (service.primaryRequest == null) {
                return;
            }

            if (ProximitySettings.debugLogging) {
                Logger.logInfo(service.context, "ProximitySDK", String.format(Locale.US, "mTriggerLocationUpdate  (location trace) - Request updates from Fused at priority %d interval %d fastest %d", service.primaryRequest.getPriority(), service.primaryRequest.getInterval(), service.primaryRequest.getFastestInterval()));
            }

            LocationUpdates.requestUpdates(service.context, service.primaryRequest, service.locationMonitor);
        }
    }
}
