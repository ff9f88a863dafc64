/*
 * Records one Bluetooth beacon sighting: the masked beacon code and flags from the parent, plus a
 * signal strength and an optional list of the other codes heard. Equality allows the signal
 * strength to differ slightly between sightings.
 */
package com.aldavio.sdk.core.objects;

import android.util.Log;

import java.util.List;

public class SignalBluetoothCodeHeard extends SignalCodeHeard
{
	private int mRssi;
	private List<SignalBluetoothCodeHeard> mAllCodesHeard;

	public SignalBluetoothCodeHeard(long beaconCode, int rssi)
	{
		// Passes flags of 0, so unlike SignalCodeHeard(long) this does not derive the storewide
		// flag from bit 31 of the beacon code.
		this(beaconCode, rssi, null, 0);
	}

	public SignalBluetoothCodeHeard(long beaconCode, int rssi, int flags)
	{
		this(beaconCode, rssi, null, flags);
	}

	public SignalBluetoothCodeHeard(long beaconCode, int rssi,
			List<SignalBluetoothCodeHeard> allCodesHeard, int flags)
	{
		super(beaconCode, flags);
		Log.v("SonicBluetoothCodeHeard", "beaconCode " + beaconCode);

		mRssi = rssi;

		// This may be null; it is stored as given and returned by getAllCodesHeard.
		mAllCodesHeard = allCodesHeard;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean retVal = false;

		if ((obj != null) && (obj instanceof SignalBluetoothCodeHeard))
		{
			SignalBluetoothCodeHeard theObj = (SignalBluetoothCodeHeard) obj;

			// Two sightings are equal when their masked beacon codes match and their RSSI values
			// differ by at most 10; for example, -60 and -69 are equal. hashCode is inherited and
			// uses only the beacon code, which keeps it consistent with this equality.
			if ((super.equals(obj))
					&& (Math.abs(mRssi - theObj.getRssi()) <= 10L))
			{
				retVal = true;
			}

		}

		return retVal;
	}

	public List<SignalBluetoothCodeHeard> getAllCodesHeard()
	{
		return mAllCodesHeard;
	}

	@Override
	public int getRssi()
	{
		return mRssi;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String getSignalType()
	{
		return "BLUETOOTH";
	}

	public void setAllCodesHeard(List<SignalBluetoothCodeHeard> allCodesHeard)
	{
		mAllCodesHeard = allCodesHeard;
	}

	public void setRssi(int rssi)
	{
		mRssi = rssi;
	}
}
