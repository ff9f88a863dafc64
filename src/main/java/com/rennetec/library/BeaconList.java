package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Beacon List Class.
 *
 * This class extends PersistedList.  It holds the list of beacons and provides
 * synchronized methods to find beacons by ID or UUID and to add or update them.
 */
public class BeaconList extends PersistedList {

    /**
     * Only the first getInstance call builds this. Later calls return it and ignore their context.
     */
    protected static BeaconList instance;

    /**
     * Constructor
     * Private constructor initiates persisted list with key.
     * @param   context
     * @param   key
     *
     */
    private BeaconList(Context context, String key) {
        super(context, key);
    }

    /**
     * Get an instance of the beacon list.
     * Gets an instance of the beacon list using a provided context.
     *
     * @param context
     *
     * @return BeaconList
     */
    public static BeaconList getInstance(Context context) {
        if (instance == null) {
            // The key must match the one read below and the one given to PersistedList for saving.
            instance = new BeaconList(context, "sw_bal");
            try {
                ObjectPersist persist;
                persist = new ObjectPersist(context);
                Object
                        obj = persist.readObject("sw_bal");
                // Any stored object that is not an ArrayList is ignored, and the list starts as
                // constructed.
                if (obj instanceof ArrayList) {
                    ArrayList list = (ArrayList) obj;
                    instance.setItems(list);
                    Log.i("ProximitySDK", "Beacon List has " + instance.size() + " beacons...");
                } else {
                    Log.i("ProximitySDK", "Beacon List is the wrong type... ");
                }
            } catch (Exception e) {
                Log.i("ProximitySDK", "Beacon List is new " + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Synchronized Method to Find a Beacon by ID.
     * @param id    beaconId
     *
     * @return      Beacon
     */
    synchronized public Beacon findBeaconById(int id) {
        // Assumes items holds only Beacon objects. A mixed list would throw ClassCastException
        // here.
        ArrayList<Beacon> list = (ArrayList<Beacon>) items;
        for (Beacon beacon : list) {
            if (beacon.getId() == id) {
                return beacon;
            }
        }
        return null;
    }

    /**
     * Synchronized Method to Find a Beacon by UUID.
     * @param beaconUUID    beaconUUID
     * @param major         major
     * @param minor         minor
     *
     * @return              Beacon
     */
    synchronized public Beacon findBeaconByUuid(String beaconUUID, int major, int minor) {
        ArrayList<Beacon> list = (ArrayList<Beacon>) items;
        for (Beacon beacon : list) {
            // A beacon's identity is uuid plus major plus minor. The cheap int checks run first.
            // The first match wins.
            if (major == beacon.getMajor() && minor == beacon.getMinor() &&
                    beaconUUID.equals(beacon.getUuid())) {
                return beacon;
            }
        }
        return null;
    }

    /**
     * Get Active Beacon IDs
     * Get list of Beacon IDs whose state is active.
     * @return      JSONArray of active beaconIds
     *
     */
    synchronized public JSONArray getActiveBeaconIds() {
        JSONArray array = new JSONArray();
        ArrayList<Beacon> list = (ArrayList<Beacon>) items;
        for (Beacon beacon : list) {
            // Only states 1 and 2 count as active, and id 0 is always left out. IDs go in as
            // strings.
            if (beacon.getState() > 0 && beacon.getState() < 3 && beacon.getId() != 0) {
                array.put(String.valueOf(beacon.getId()));
            }
        }
        return array;
    }

    /**
     * Synchronized method to add or update a beacon.
     * @param beacon    beacon
     *
     */
    synchronized public void saveBeacon(Beacon beacon) {
        // Upsert: replaces the first beacon with the same uuid, major and minor, otherwise
        // appends. It persists after either change.
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            Beacon item = (Beacon) items.get(i);
            if (item.getMajor() == beacon.getMajor() &&
                    item.getMinor() == beacon.getMinor() && item.getUuid().equals(beacon.getUuid())) {
                items.set(i, beacon);
                this.save();
                return;
            }
        }
        items.add(beacon);
        this.save();
    }

    /**
     * Synchronized method to update beacon in list.
     * @param   beacon    beacon
     * @return  success
     *
     */
    synchronized public boolean updateBeacon(Beacon beacon) {
        // Unlike saveBeacon, this never adds. It returns false when there is no matching beacon.
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            Beacon item = (Beacon) items.get(i);
            if (item.getMajor() == beacon.getMajor() &&
                    item.getMinor() == beacon.getMinor() && item.getUuid().equals(beacon.getUuid())) {
                items.set(i, beacon);
                this.save();
                return true;
            }
        }
        return false;
    }
}
