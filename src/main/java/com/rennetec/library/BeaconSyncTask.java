package com.rennetec.library;

import java.util.ArrayList;

// Drops beacons that have not been entered within the beacon timeout once their time to live has run out
public class BeaconSyncTask implements Runnable {
    final ProximityService service;

    public BeaconSyncTask(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        BeaconList list = BeaconList.getInstance(service.context);
        ArrayList kept = new ArrayList();
        for (Object o : list.getItems()) {
            Beacon beacon = (Beacon) o;
            if (!(beacon.isStale() && beacon.tickTtl())) {
                kept.add(beacon);
            }
        }
        list.setItems(kept);
    }
}
