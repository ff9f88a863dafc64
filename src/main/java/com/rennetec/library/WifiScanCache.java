/*
 * Caches access point readings per visit: each visit id maps to a map from beacon name to a short
 * list of readings. A list holds at most the request-retries setting and, once full, keeps the
 * highest tx powers. getInstance lazily creates a shared cache and setInstance puts another in its
 * place. getApList flattens one visit's lists, and clearVisit empties them.
 */
package com.rennetec.library;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WifiScanCache {

    private static WifiScanCache instance = null;
    private HashMap visits = new HashMap();

    public WifiScanCache() {
        Log.i("ProximitySDK", "Area Scan: SWWifiScanCache() new cache");
    }

    public static WifiScanCache getInstance() {
        if (instance == null) {
            instance = new WifiScanCache();
        }
        return instance;
    }

    protected static void setInstance(WifiScanCache cache) {
        instance = cache;
    }

    /**
     * Stores the result of clone() instead of the argument. When full, it replaces the first
     * reading with the lowest tx power, and only if the new one is strictly higher. Example: with
     * capacity 2 holding -70 and -60, a new -65 replaces -70 and a new -80 is dropped. A capacity
     * of 0 or less keeps the list empty.
     */
    private void addToList(ArrayList apList, BeaconReading ap) {
        try {
            BeaconReading cloned = (BeaconReading) ap.clone();
            if (apList.size() < ProximitySettings.getInstance().getRequestRetries()) {
                apList.add(cloned);
            } else {
                int minIndex = 0;
                int minTx = Integer.MAX_VALUE;
                int i = 0;
                for (Object o : apList) {
                    BeaconReading testRecord = (BeaconReading) o;
                    if (testRecord.getTxPower() < minTx) {
                        minIndex = i;
                        minTx = testRecord.getTxPower();
                    }
                    i++;
                }
                if (cloned.getTxPower() > minTx) {
                    apList.set(minIndex, cloned);
                }
            }
        } catch (CloneNotSupportedException e) {
            Log.i("ProximitySDK", "Area Scan: addAccessPointToList failed to copy ap " + e.getLocalizedMessage());
        }
    }

    /**
     * Readings come out grouped by beacon name in HashMap iteration order, which is unspecified;
     * an unknown or cleared visit gives an empty list.
     */
    public ArrayList getApList(String visitId) {
        Log.i("ProximitySDK", "Area Scan: getApList " + visitId);
        ArrayList outerAPList = new ArrayList();
        HashMap apHash = (HashMap) this.visits.get(visitId);
        if (apHash != null) {
            Iterator apHashIt = apHash.entrySet().iterator();
            while (apHashIt.hasNext()) {
                ArrayList apList = (ArrayList) ((Map.Entry) apHashIt.next()).getValue();
                for (Object o : apList) {
                    BeaconReading accessPoint = (BeaconReading) o;
                    Log.i("ProximitySDK", "Area Scan: getApList " + visitId + " returning accessPoint " + accessPoint.getBeaconName() + ":" + accessPoint.getBeaconId() + ":" + accessPoint.getBeaconType());
                    outerAPList.add(accessPoint);
                }
            }
        } else {
            Log.i("ProximitySDK", "Area Scan: getApList " + visitId + " apHash is null.");
        }
        return outerAPList;
    }

    /**
     * The map and list are put back at the end because ones created here are not stored yet.
     */
    public void addAccessPoint(String visitId, BeaconReading accessPoint) {
        HashMap apHash = (HashMap) this.visits.get(visitId);
        if (apHash == null) {
            apHash = new HashMap();
        }
        ArrayList apList = (ArrayList) apHash.get(accessPoint.getBeaconName());
        if (apList == null) {
            apList = new ArrayList();
        }
        addToList(apList, accessPoint);
        if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2) {
            Log.i("ProximitySDK", "Area Scan: adding access point " + accessPoint.getBeaconName() + " to visit " + visitId);
        }
        apHash.put(accessPoint.getBeaconName(), apList);
        this.visits.put(visitId, apHash);
    }

    /**
     * The visit id stays mapped to its now empty map, so later additions reuse it.
     */
    @SuppressWarnings("unchecked")
    public void clearVisit(String visitId) {
        HashMap apHash = (HashMap) this.visits.get(visitId);
        if (apHash != null) {
            apHash.clear();
        }
    }

}
