package com.rennetec.library;

import android.util.Log;

import java.util.ArrayList;

class ScanRestartTask implements Runnable {

    final ProximityService service;

    ScanRestartTask(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.clock.update();
        service.stopBluetoothScan();

        ProximitySettings settings = ProximitySettings.getInstance();

        ArrayList<Beacon> beaconList = BeaconList.getInstance( service.context ).getBeacons();
        for (Beacon beacon : beaconList) {
            int state = beacon.getState();
            if (state == 1 || state == 2) {
                long timeNow = service.clock.now();
                long stateTime = beacon.getStateTime();
                long diffTime = timeNow - stateTime;
                boolean isGone = beacon.isGone();

                if (ProximitySettings.debugLogging) {
                    Log.i("ProximitySDK", String.format("mStopBluetoothSmartScan - Beacon %d Valid %d Validating %b Now %d stateTime %d diff %d isGone %b", beacon.getId(), beacon.getValidCount(), beacon.isValidating(), timeNow, stateTime, diffTime, isGone));
                }

                if (beacon.getValidCount() > 0 && isGone) {
                    service.clock.update();
                    Event event = beacon.createEvent(service.context, EventType.EXIT_EVENT);
                    if (event != null) {
                        NotificationSender eventDispatcher = service.getEventDispatcher( service.context );
                        eventDispatcher.dispatch(3, beacon, event);
                        event.markShown( service.context, service.clock.now() );
                        beacon.shouldTrigger(EventType.EXIT_EVENT, event);
                    }

                    beacon.setState(3);
                    beacon.setStateTime(service.clock.now());

                    beacon.setState(settings.getBeaconState());
                    beacon.setScore(0);
                    BeaconList.getInstance( service.context ).updateBeacon( beacon );

                    service.transitionQueue.queue(service.context, beacon, TriggerType.swBleExit);
                }
            }
        }

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "mStopBluetoothSmartScan - stopping scan.");
        }

        service.scanScheduler.scheduleScanStart(ProximitySettings.getInstance().getScanIdlePeriod());
    }
}
