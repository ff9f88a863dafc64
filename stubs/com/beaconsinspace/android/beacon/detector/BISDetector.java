// Stand-in for beaconsinspace's BISDetector (not served): a plain stand-in for the beacon service; it keeps
// the API key and starts no scanning and no network.
package com.beaconsinspace.android.beacon.detector;

import android.content.Context;

public class BISDetector {

    private static String apiKey;

    public static void configure(String key, Context context, BISDetectorDelegate delegate) {
        apiKey = key;
    }
}
