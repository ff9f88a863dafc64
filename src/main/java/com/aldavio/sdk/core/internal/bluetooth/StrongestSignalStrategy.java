/*
 * Picks, for each Bluetooth scan, the code with the strongest non-zero RSSI and attaches the other
 * distinct beacon codes heard in that scan. heardCode updates a running maximum and a per-beacon
 * sample map for each reading. scanDone builds the result from both and then clears them, so the
 * next scan starts empty.
 */
package com.aldavio.sdk.core.internal.bluetooth;

import androidx.collection.ArrayMap;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StrongestSignalStrategy extends AbstractStrategy {
	private SignalBluetoothCodeHeard currentScanMaxCode;
	private Integer currentScanMaxRSSI;
	private Map<Long, SignalBluetoothCodeHeard> samples = new ArrayMap<>();

	public StrongestSignalStrategy(SignalInternal signalInternal) {
		super(signalInternal);
	}


	@Override
	public void heardCode(SignalBluetoothCodeHeard code) {
		// A zero RSSI never becomes the maximum. Because the test is >=, a tie goes to the later
		// reading, so a second -60 replaces an earlier -60.
		if(code.getRssi() != 0 && (currentScanMaxRSSI == null || code.getRssi() >= currentScanMaxRSSI)) {
			currentScanMaxRSSI = code.getRssi();
			currentScanMaxCode = code;
		}

		SignalBluetoothCodeHeard existingBeacon = samples.get(code.getBeaconCode());

		// Only the first object seen for each beacon code is stored. Later, louder non-zero
		// readings raise its RSSI in place.
		if(existingBeacon == null) {
			samples.put(code.getBeaconCode(), code);
		} else if(code.getRssi() != 0 && code.getRssi() > existingBeacon.getRssi()) {
			existingBeacon.setRssi(code.getRssi());
		}
	}


	@Override
	public SignalBluetoothCodeHeard scanDone() {
		SignalBluetoothCodeHeard result = null;

		if(currentScanMaxCode != null) {
			List<SignalBluetoothCodeHeard> remainingCodes = new ArrayList<>();
			for(SignalBluetoothCodeHeard c : samples.values()) {
				if(c.getBeaconCode() != currentScanMaxCode.getBeaconCode()) {
					remainingCodes.add(c);
				}
			}

			result = currentScanMaxCode;
			result.setAllCodesHeard(remainingCodes);
		}

		currentScanMaxCode = null;
		currentScanMaxRSSI = null;
		samples.clear();

		return result;
	}
}
