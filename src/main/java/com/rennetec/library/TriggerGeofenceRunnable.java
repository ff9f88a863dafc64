package com.rennetec.library;

class TriggerGeofenceRunnable implements Runnable {

    final ProximityService service;

    TriggerGeofenceRunnable(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.config.isVisitCheckEnabled()) {
            GeofenceHandler visitCloser = new GeofenceHandler( service.context, ProximitySettings.getInstance() );
            visitCloser.checkDwellTimers();
        }

        ProximityService.handler.removeCallbacks( service.geofenceTrigger );
        ProximityService.handler.postDelayed(service.geofenceTrigger, 1000);
    }
}
