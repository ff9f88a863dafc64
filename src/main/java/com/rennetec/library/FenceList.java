package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fence List.
 * This class holds the list of fences within a persisted list.  It provides methods to find
 * fences and keep track of visit state as well as whether any ranging fences are active,
 * synchronized for use by multiple threads.
 *
 */
public class FenceList extends PersistedList {
    /**
     * Singleton. Later getInstance calls ignore their context.
     */
    protected static FenceList instance;

    /**
     * Constructor
     *
     * @param   context     context
     *
     */
    private FenceList(Context context) {
        // The same key is read in getInstance.
        super(context, "sw_gfal");
    }

    /**
     * Get Fence List Instance.
     *
     * Retrieves or creates the fence list instance.
     *
     * @param   context     context
     *
     * @return  FenceList
     *
     */
    public static FenceList getInstance(Context context) {
        if (instance == null) {
            instance = new FenceList(context);
            try {
                ObjectPersist persist;
                persist = new ObjectPersist(context);
                Object obj = persist.readObject("sw_gfal");
                if (obj instanceof ArrayList) {
                    ArrayList list = (ArrayList) obj;
                    instance.setItems(list);
                    Log.i("ProximitySDK", "Fence List has " + instance.size() + " fences...");
                } else {
                    Log.i("ProximitySDK", "Fence List is the wrong type... ");
                }
            } catch (Exception e) {
                Log.i("ProximitySDK", "Fence List is new " + e.getMessage());
            }
        }
        return instance;
    }

    /**
     * Get List Status.
     * Synchronized method that looks through the list for active fences with bleScan enabled
     * and returns 2 if one of them is a counter fence (visit), 1 if any is active (ranging),
     * otherwise 0.
     *
     * @return status
     */
    synchronized public int getStatus() {
        int status = 0; // none
        boolean ranging = false;
        boolean visit = false;
        ArrayList<Fence> list = (ArrayList<Fence>) items;
        for (Fence fence : list) {
            int fenceState = fence.getState();
            // Only BLE-scan fences in state 1 or 2 count. One counter fence among them gives 2
            // (visit) even if others only range.
            if (fence.isBleScan() && fenceState > 0 && fenceState < 3) {
                if (fence.getCounter() == 1) {
                    visit = true;
                }
                ranging = true;
            }
        }
        if (visit) {
            status = 2;  // visit
        } else if (ranging) {
            status = 1; // ranging
        } else {
            status = 0; // none
        }
        return status;
    }

    /**
     * Find Fence by ID.
     * Synchronized method that gets an Fence by ID
     * @param   fenceId     fenceId
     *
     * @return  fence
     *
     */
    synchronized public Fence findFenceById(int fenceId) {
        ArrayList<Fence> list = (ArrayList<Fence>) items;
        for (Fence fence : list) {
            // Returns the first fence with this id, or null.
            if (fenceId == fence.getId()) {
                return fence;
            }
        }
        return null;
    }

    /**
     * Update Fence.
     * Replace a fence that matches the ID, keeping the existing state.
     * @param   fence       new fence
     *
     * @return  success
     *
     */
    synchronized public boolean updateFence(Fence fence) {
        int count = items.size();
        for (int i = 0; i < count; ++i) {
            Fence item = (Fence) items.get(i);
            if (fence.getId() == item.getId()) {
                // The incoming fence's own state is discarded in favour of the stored one. An
                // unknown id is not added, and false is returned.
                fence.setState(item.getState());
                items.set(i, fence);
                save();
                return true;
            }
        }
        return false;
    }

    /**
     * Get Active Fence IDs
     * Synchronized method that returns the IDs of all fences with active states.
     *
     * @return  JSONArray of fenceIds
     *
     */
    synchronized public JSONArray getActiveFenceIds() {
        JSONArray array = new JSONArray();
        ArrayList<Fence> list = (ArrayList<Fence>) items;
        for (Fence f : list) {
            int s = f.getState();
            if (s > 0 && s < 3) {
                // IDs are added as strings, as in BeaconList.getActiveBeaconIds.
                array.put(String.valueOf(f.getId()));
            }
        }
        return array;
    }

    /**
     * Get Active Visit IDs
     * Returns the visit IDs of all fences with active states.
     * @return  ArrayList Visit values
     *
     */
    public ArrayList getActiveVisitIds() {
        ArrayList retVal = new ArrayList();
        ArrayList<Fence> list = (ArrayList<Fence>) items;
        for (Fence f : list) {
            int s = f.getState();
            if (s > 0 && s < 3) {
                retVal.add(f.getVisitID());
            }
        }
        return retVal;
    }

    /**
     * Get Pending Fence IDs.
     * @return  ArrayList fenceIds
     *
     */
    public ArrayList getPendingFenceIds() {
        ArrayList pendingFenceIds = new ArrayList();
        ArrayList<Fence> list = (ArrayList<Fence>) items;
        for (Fence f : list) {
            int s = f.getState();
            // States 4 and 5 are pending. IDs are returned as boxed Integers, not strings.
            if (s == 4 || s == 5) {
                int i = f.getId();
                pendingFenceIds.add(i);
            }
        }
        return pendingFenceIds;
    }

    /**
     * Has Ranging Fences
     * Synchronized Method that detects if we have any fences that require location updates.
     *
     * @return hasRangingFence
     *
     */
    synchronized public boolean hasRangingFences() {
        ArrayList<Fence> list = (ArrayList<Fence>) items;
        for (Fence f : list) {
            int s = f.getState();
            // A ranging fence is in state 1, 2, 4 or 5 and has a radius strictly below the
            // distance limit. With a limit of 500, radius 499 counts and radius 500 does not.
            if ((s == 4 || s == 5 || s == 1 || s == 2) && f.getRadius() < ProximitySettings
                    .getInstance().getDistanceLimit()) {
                return true;
            }
        }
        return false;
    }
}
