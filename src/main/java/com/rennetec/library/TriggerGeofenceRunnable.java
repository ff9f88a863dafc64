package com.rennetec.library;

class TriggerGeofenceRunnable implements Runnable {

    final ProximityService service;

    TriggerGeofenceRunnable(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.config.isVisitCheckEnabled()) {
            VisitCloser visitCloser = new VisitCloser( service.context, GlobalData.getInstance() );
            visitCloser.checkDwellTimers();
        }

        ProximityService.handler.removeCallbacks( service.geofenceTrigger );
        ProximityService.handler.postDelayed(service.geofenceTrigger, 1000);
    }
}
