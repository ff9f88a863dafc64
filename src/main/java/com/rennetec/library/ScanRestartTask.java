/*
 * Ends one BLE scan window: it stops the scan, fires exits for beacons that are gone, and
 * schedules the next scan start after the idle period. Only beacons in state 1 or 2 are examined,
 * and an exit needs both a positive valid count and isGone(). An exiting beacon gets the EXIT
 * notification, state 3 with a new state time, and score 0. It is then saved to BeaconList and
 * reported to the tracking runner as swBleExit.
 */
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
        service.timeSource.restart();
        service.stopBleScan();

        ProximitySettings settings = ProximitySettings.getInstance();

        ArrayList<Beacon> beaconList = BeaconList.getInstance( service.context ).getItems();
        for (Beacon beacon : beaconList) {
            int state = beacon.getState();
            if (state == 1 || state == 2) {
                long timeNow = service.timeSource.getStartTime();
                long stateTime = beacon.getStateTime();
                // diffTime is only logged; the exit decision rests on isGone, not on this
                // difference.
                long diffTime = timeNow - stateTime;
                boolean isGone = beacon.isGone();

                if (ProximitySettings.debugLogging) {
                    Log.i("ProximitySDK", String.format("mStopBluetoothSmartScan - Beacon %d Valid %d Validating %b Now %d stateTime %d diff %d isGone %b", beacon.getId(), beacon.getValidCount(), beacon.isValidating(), timeNow, stateTime, diffTime, isGone));
                }

                if (beacon.getValidCount() > 0 && isGone) {
                    // Restarted for each exiting beacon, so its state time and shown time reflect
                    // when that beacon was handled.
                    service.timeSource.restart();
                    Event event = beacon.createEvent(service.context, EventType.EXIT_EVENT);
                    if (event != null) {
                        NotificationSender eventDispatcher = service.getEventStore( service.context );
                        eventDispatcher.sendBeaconNotification(3, beacon, event);
                        event.markShown( service.context, service.timeSource.getStartTime() );
                        beacon.shouldTrigger(EventType.EXIT_EVENT, event);
                    }

                    beacon.setState(3);
                    beacon.setStateTime(service.timeSource.getStartTime());

                    beacon.setState(beacon.getState());
                    beacon.setScore(0);
                    BeaconList.getInstance( service.context ).updateBeacon( beacon );

                    service.trackingRunner.onTransition(service.context, beacon, TriggerType.swBleExit);
                }
            }
        }

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "mStopBluetoothSmartScan - stopping scan.");
        }

        // The next start is scheduled whether or not any beacon exited, so scanning resumes after
        // the idle period.
        service.bleScanControl.scheduleScanStart(ProximitySettings.getInstance().getScanIdlePeriod());
    }
}
