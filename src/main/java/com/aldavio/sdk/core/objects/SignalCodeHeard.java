package com.aldavio.sdk.core.objects;

import android.util.Log;

import java.io.Serializable;

/**
 * Identifies an audio/bluetooth code that was detected
 * 
 */
public abstract class SignalCodeHeard implements Serializable
{
	private final long mBeaconCode;
	private int mFlags;

	public static int STOREWIDE;

	public static int SECURITY_1;

	private final long mTime;

	static
	{
		// STOREWIDE is the sign bit, so isStorewide tests only that bit.
		STOREWIDE = Integer.MIN_VALUE;
		SECURITY_1 = 16385;
	}

	/**
	 * @param beaconCode
	 *            Unique identifier for beacon; bit 31 marks a storewide code
	 */
	public SignalCodeHeard(long beaconCode)
	{
		// Bit 31 of the code becomes the STOREWIDE flag. Example: 0x80000005 gives code 5,
		// storewide.
		this(beaconCode, (beaconCode & 2147483648L) != 0 ? STOREWIDE : 0,
				System.currentTimeMillis());
	}

	public SignalCodeHeard(long beaconCode, int flags)
	{
		this(beaconCode, flags, System.currentTimeMillis());
	}

	public SignalCodeHeard(long beaconCode, int flags, long time)
	{
		Log.v("SonicCodeHeard", "SonicCodeHeard " + beaconCode);
		// Keeps only the low 31 bits. Codes that differ only in bit 31 compare equal.
		mBeaconCode = beaconCode & 2147483647L;
		mTime = time;
		mFlags = flags;
	}

	@Override
	public boolean equals(Object code)
	{
		boolean retVal = false;

		retVal = (code instanceof SignalCodeHeard)
				&& (code != null)
				&& (((SignalCodeHeard) code).getBeaconCode() == getBeaconCode());

		return retVal;
	}

	public long getBeaconCode()
	{
		return mBeaconCode;
	}

	public int getFlags()
	{
		return mFlags;
	}

	public int getRssi()
	{
		return 0;
	}

	/**
	 * Type of signal ("unspecified" unless a subclass overrides it)
	 */
	public String getSignalType()
	{
		return "unspecified";
	}

	/**
	 * Time this code was detected
	 */
	public long getTime()
	{
		return mTime;
	}

	@Override
	public int hashCode()
	{
		// The masked code fits in a non-negative int, so the cast loses nothing.
		return (int) mBeaconCode;
	}

	public boolean isStorewide()
	{
		return (mFlags & STOREWIDE) != 0;
	}
}
