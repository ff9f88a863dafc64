// Stand-in for beaconsinspace's BISDetectorDelegate (not served): the type of BISDetector.configure's listener.
package com.beaconsinspace.android.beacon.detector;

public interface BISDetectorDelegate {
}
