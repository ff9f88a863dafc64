package com.rennetec.library;

import java.util.ArrayList;
import java.util.HashMap;

// The beacons seen during each geofence visit, sent with the visit's tracking
public class BeaconScanLog {
    private static BeaconScanLog instance;
    private final HashMap visits = new HashMap();

    public static synchronized BeaconScanLog getInstance() {
        if (instance == null) {
            instance = new BeaconScanLog();
        }
        return instance;
    }

    protected static synchronized void setInstance(BeaconScanLog log) {
        instance = log;
    }

    public synchronized void addBeacon(String visitId, Beacon beacon) {
        ArrayList beacons = (ArrayList) visits.get(visitId);
        if (beacons == null) {
            beacons = new ArrayList();
            visits.put(visitId, beacons);
        }
        if (!beacons.contains(beacon)) {
            beacons.add(beacon);
        }
    }

    public synchronized ArrayList getBeacons(String visitId) {
        ArrayList beacons = (ArrayList) visits.get(visitId);
        return beacons != null ? new ArrayList(beacons) : new ArrayList();
    }

    public synchronized void clearVisit(String visitId) {
        visits.remove(visitId);
    }
}
