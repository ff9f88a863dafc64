/*
 * Registers one beacon with the server and applies an enter transition when the server's copy
 * allows it. The beacon returned by beaconDiscovery replaces the constructor's beacon for every
 * later step, and the tracking runner's interval is reset from the settings. When that copy has a
 * positive valid count and is in state 0 or 3, it moves to state 1, sends an ENTER notification,
 * is saved and reported as swBleEnter. Otherwise only its timestamps are refreshed and saved.
 */
package com.rennetec.library;

import android.util.Log;

public class BeaconRegistrationTask implements Runnable {

    final ProximityService service;
    private Beacon beacon;

    BeaconRegistrationTask(ProximityService service, Beacon beacon) {
        this.service = service ;
        this.beacon = beacon;
    }

    @Override
    public void run() {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "mTriggerBeaconDiscovery - starting.");
        }

        Beacon beacon;
        ProximitySettings settings = ProximitySettings.getInstance();
        ServerAdapter serverAdapter = new ServerAdapter(service.context);
        beacon = serverAdapter.beaconDiscovery( this.beacon );
        service.trackingRunner.setInterval( settings.getTrackingUpdateSeconds());

        beacon.setIgnored(false);
        int state = beacon.getState();

        // Example: a returned beacon with valid count 2 in state 3 re-enters, while one with valid
        // count 0, or one already in state 1 or 2, takes the else branch.
        if (beacon.getValidCount() > 0 && (state == 0 || state == 3)) {
            beacon.setState(1);
            // restart() comes before the getStartTime() calls, so state time, duration and the
            // event's shown time all use the same fresh timestamp.
            service.timeSource.restart();
            beacon.setStateTime(service.timeSource.getStartTime());
            beacon.setDuration( service.timeSource.getStartTime());
            beacon.reset();
            beacon.setState(beacon.getState());

            Event event = beacon.createEvent(service.context, EventType.ENTER_EVENT);
            if (event != null) {
                NotificationSender eventDispatcher = service.getEventStore( service.context );
                eventDispatcher.sendBeaconNotification(1, beacon, event);
                event.markShown( service.context, service.timeSource.getStartTime() );
                beacon.shouldTrigger(EventType.ENTER_EVENT, event);
            }

            // The list is updated before onTransition, so the stored beacon already holds state 1
            // when the transition is handled.
            BeaconList.getInstance( service.context ).updateBeacon( beacon);

            service.trackingRunner.onTransition(service.context, beacon, TriggerType.swBleEnter);

        } else {
            service.timeSource.restart();
            beacon.setStateTime( service.timeSource.getStartTime());
            beacon.setState(beacon.getState());
            beacon.setEnterTime( service.timeSource.getStartTime());
            BeaconList.getInstance( service.context ).updateBeacon( beacon );
        }
    }
}
