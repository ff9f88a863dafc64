package com.aldavio.sdk.core.objects;

/**
 * Audio detection information
 * 
 */
public class SignalAudioCodeHeard extends SignalCodeHeard {

	private final long mTimeInterval;
	private final int mCustomPayload;

	/**
	 * Note that constructor uses 64-bit beaconCode, but only the lowest 31
	 * bits are exposed
	 * 
	 * @param beaconCode
	 *            Beacon identifier
	 * @param timeInterval
	 *            The interval between sequential audio codes
	 * @param customPayload
	 *            Custom payload as an integer
	 */
	public SignalAudioCodeHeard(long beaconCode, Long timeInterval,
			Integer customPayload) {
		super(beaconCode);
		// A null interval or payload becomes -1. A null and an explicit -1 therefore compare
		// equal.
		mTimeInterval = timeInterval != null ? timeInterval : -1;
		mCustomPayload = customPayload != null ? customPayload : -1;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the masked beacon code, the interval and the payload all match.
		boolean retVal = (obj instanceof SignalAudioCodeHeard) && (obj != null)
				&& super.equals(obj)
				&& (mTimeInterval == ((SignalAudioCodeHeard) obj)
						.getTimeInterval())
				&& (mCustomPayload == ((SignalAudioCodeHeard) obj)
						.getCustomPayload());

		return retVal;
	}

	/**
	 * Custom payload as an integer (or -1 if none was given)
	 */
	public int getCustomPayload() {
		return mCustomPayload;
	}

	@Override
	public int getRssi() {
		return 0;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public String getSignalType() {
		return "AUDIO";
	}

	/**
	 * The interval between sequential audio codes (or -1 if none was given)
	 */
	public long getTimeInterval() {
		return mTimeInterval;
	}

	@Override
	public int hashCode() {
		// Sums the long values and truncates to int. Equal objects have equal fields, so they give
		// the same hash.
		return (int) (super.getBeaconCode() + mTimeInterval + mCustomPayload);
	}
}
