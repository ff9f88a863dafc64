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
        ProximitySettings addressDetails = ProximitySettings.getInstance();
        ServerAdapter serverAdapter = new ServerAdapter(service.context);
        beacon = serverAdapter.beaconDiscovery( this.beacon );
        service.transitionQueue.configure( addressDetails.getTransitionSettings());

        beacon.setIgnored(false);
        int state = beacon.getState();

        if (beacon.getValidCount() > 0 && (state == 0 || state == 3)) {
            beacon.setState(1);
            service.clock.update();
            beacon.setStateTime(service.clock.now());
            beacon.setDuration( service.clock.now());
            beacon.reset();
            beacon.setState(addressDetails.getBeaconState());

            Event event = beacon.createEvent(service.context, EventType.ENTER_EVENT);
            if (event != null) {
                NotificationSender eventDispatcher = service.getEventDispatcher( service.context );
                eventDispatcher.dispatch(1, beacon, event);
                event.markShown( service.context, service.clock.now() );
                beacon.shouldTrigger(EventType.ENTER_EVENT, event);
            }

            BeaconList.getInstance( service.context ).updateBeacon( beacon);

            service.transitionQueue.queue(service.context, beacon, TriggerType.swBleEnter);

        } else {
            service.clock.update();
            beacon.setStateTime( service.clock.now());
            beacon.setState(addressDetails.getBeaconState());
            beacon.setEnterTime( service.clock.now());
            BeaconList.getInstance( service.context ).updateBeacon( beacon );
        }
    }
}
