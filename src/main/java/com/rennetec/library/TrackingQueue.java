/*
 * Holds pending tracking records as one JSON array behind a lazily created singleton and writes it
 * to ObjectPersist under sw_trk after every change. Every access to the array goes through the
 * static lock, so enqueue, enqueueAll and drainRecords from different threads do not interleave.
 * Drained records are persisted as removed before the caller sends them.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingQueue implements Serializable {

    private Context context;

    private static final Object lock = new Object();

    protected static TrackingQueue instance;
    private static JSONArray trackingRecords;

    private TrackingQueue(Context context) {
        this.context = context;
        trackingRecords = new JSONArray();
    }

    /**
     * The first call fixes the context used for persistence and logging. The queue starts empty
     * and is then replaced by the persisted array; if reading or parsing fails, it stays empty.
     */
    public static TrackingQueue getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TrackingQueue(context);

                try {
                    String jsonRecords = (String)(new ObjectPersist(context).readObject("sw_trk"));
                    trackingRecords = new JSONArray(jsonRecords);
                } catch (Exception e) {
                    Logger.logInfo(context, "ProximitySDK", "Can't read Tracking " + e.getMessage());
                }
            }
        }
        return instance;
    }

    private void persistRecords() {
        try {
            new ObjectPersist(context).writeObject("sw_trk", trackingRecords.toString());
        } catch (Exception e) {
            Logger.logInfo(context, "ProximitySDK", "Failed to persist tracking List " + e.getMessage());
        }
    }

    /**
     * Records whose track_type is the string 7 go into acceptedRecords and the rest are returned.
     * An element that is not a JSON object is logged and lands in neither array, so it is dropped.
     */
    private JSONArray popRecords(JSONArray acceptedRecords)
    {
        JSONArray newRecords = new JSONArray();

        for (int i = 0; i < trackingRecords.length(); i++)
        {
            try {
                JSONObject record = trackingRecords.getJSONObject(i);

                // Records of type swBLEBeacon stay in the queue, all others are popped
                if (record.has("track_type") && record.getString("track_type").equals("7")) {
                    acceptedRecords.put(record);
                } else {
                    newRecords.put(record);
                }

            } catch (JSONException e) {
                Logger.logInfo(context, "ProximitySDK", "Failed to pop tracking record " + e.getMessage());
            }
        }
        return newRecords;
    }

    /**
     * Returns the records to send and makes acceptedRecords the new queue; without filtering, the
     * whole array is returned and the queue becomes empty.
     */
    public JSONArray drainRecords(boolean filterBeaconTransitions){
        JSONArray retVal;
        synchronized (lock) {
            JSONArray acceptedRecords = new JSONArray();

            if (filterBeaconTransitions)
                retVal = popRecords(acceptedRecords);
            else
                retVal = trackingRecords;

            trackingRecords = acceptedRecords;
            persistRecords();
        }
        return retVal;
    }

    /**
     * Persists once after appending all records instead of once per record.
     */
    public void enqueueAll(JSONArray records) {
        synchronized (lock) {
            for (int i=0; i<records.length(); i++) {
                try {
                    trackingRecords.put(records.get(i));
                } catch (JSONException e) {
                    Logger.logInfo(context, "ProximitySDK", "Failed to enqueue tracking record " + e.getMessage());
                }
            }
            persistRecords();
        }
    }
    public void enqueue(JSONObject record)
    {
       synchronized(lock) {
           trackingRecords.put(record);
           persistRecords();
       }
    }
}
