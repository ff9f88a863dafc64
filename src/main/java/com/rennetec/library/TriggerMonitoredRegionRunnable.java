/*
 * Starts a BeaconSyncTask on a new thread when the beacon sync interval is positive, and skips the
 * sync when it is zero or negative.
 */
package com.rennetec.library;

class TriggerMonitoredRegionRunnable implements Runnable {

    final ProximityService service;

    TriggerMonitoredRegionRunnable(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.globalData.getBeaconSyncInterval() > 0) {
            Runnable beaconSyncTask = new BeaconSyncTask( service );
            Thread thread = new Thread( beaconSyncTask );
            thread.start();
        }
    }
}
