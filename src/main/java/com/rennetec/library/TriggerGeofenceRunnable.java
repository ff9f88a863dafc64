/*
 * Runs the geofence dwell check while BLE scanning is enabled and reschedules itself every 1000 ms
 * on the shared static geofenceHandler.
 */
package com.rennetec.library;

class TriggerGeofenceRunnable implements Runnable {

    final ProximityService service;

    TriggerGeofenceRunnable(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.globalData.isBleScanEnabled()) {
            GeofenceHandler visitCloser = new GeofenceHandler( service.context, ProximitySettings.getInstance() );
            visitCloser.checkDwellTimers();
        }

        // Removing pending callbacks before posting leaves at most one queued run, and the loop
        // keeps going even when the check was skipped.
        ProximityService.geofenceHandler.removeCallbacks( service.geofenceRunnable );
        ProximityService.geofenceHandler.postDelayed(service.geofenceRunnable, 1000);
    }
}
