/*
 * Remembers, per offer id, the last time an offer was shown, keeping the map in memory and
 * persisting it under one key through ObjectPersist. Both accessors are synchronized, so reads and
 * write-throughs on one instance don't interleave.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class LastOfferCache {
    private Context context;
    private HashMap offerMap;

    public LastOfferCache(Context context) {
        this.context = context;
        try {
            Object obj = new ObjectPersist(this.context).readObject("sw_lomp");
            if (obj instanceof HashMap) {
                this.offerMap = (HashMap) obj;
            } else {
                Log.i("ProximitySDK", "Last offer map is wrong type... ");
                this.offerMap = new HashMap();
            }
        } catch (Exception e) {
            Log.i("ProximitySDK", "Last offer map has not been set. ");
            this.offerMap = new HashMap();
        }
    }

    public synchronized long getLastOffer(Integer offerId) {
        // Offers never recorded read as 0.
        return this.offerMap.get(offerId) != null ? ((Long) this.offerMap.get(offerId)).longValue() : 0;
    }

    public synchronized void setLastOffer(Integer offerId, long lastShownTime) {
        this.offerMap.put(offerId, Long.valueOf(lastShownTime));
        try {
            // The whole map is rewritten on every set; if writing fails, the in-memory value still
            // holds for this instance.
            new ObjectPersist(this.context).writeObject("sw_lomp", this.offerMap);
        } catch (Exception e) {
            Log.i("ProximitySDK", "Can't write last offer map " + e.getMessage());
        }
    }
}
