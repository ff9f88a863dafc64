/*
 * Fetches the advertising ID through Google Play services and stores it in the static
 * ProximitySettings.advertiserId.
 */
package com.rennetec.library;

import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

class StartupTask implements Runnable {

    final ProximityService service;

    StartupTask(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo( service.context );
            // A null info stores null, while any exception stores "unknown", so readers can tell a
            // failed lookup from an absent ID.
            ProximitySettings.advertiserId = (adInfo != null ? adInfo.getId() : null);
        } catch (Exception e) {
            if (ProximitySettings.debugLogging) {
                Log.d("ProximitySDK", "setAdvertiserId: error: " + e.getLocalizedMessage());
            }
            ProximitySettings.advertiserId = "unknown";
        }
    }
}
