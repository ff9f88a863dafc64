package com.aldavio.sdk.core.objects;

/**
 * Device and application information for analytics.
 */
public class SignalAnalyticsInfo {
    /**
     * Immutable value holder: every field is set only by the constructor and there are no setters.
     */
    private String mAdvertisingIdentifier;
    private String mAppGuid;
    private String mCustomerIdentifier;
    private String mDeviceGuid;
    private boolean mIsForeground;
    /**
     * Latitude and longitude are Double objects and may be null. No range check is made on them.
     */
    private Double mLatitude;
    private Double mLongitude;

    /**
     * @param appGuid      Application GUID
     * @param deviceGuid   Signal device GUID
     * @param latitude     Latitude of device
     * @param longitude    Longitude of device
     * @param isForeground Whether application is in the foreground
     * @param advertisingId Advertising identifier
     * @param customerId   Customer identifier
     */
    public SignalAnalyticsInfo(String appGuid, String deviceGuid, Double latitude, Double longitude, boolean isForeground, String advertisingId, String customerId) {
        // Values are stored exactly as given, with no null checks. Any argument, including the
        // identifiers, may be null.
        mAppGuid = appGuid;
        mDeviceGuid = deviceGuid;
        mLatitude = latitude;
        mLongitude = longitude;
        mIsForeground = isForeground;
        mAdvertisingIdentifier = advertisingId;
        mCustomerIdentifier = customerId;
    }

    /**
     * Gets advertising identifier
     */
    public String getAdvertisingIdentifier() {
        return mAdvertisingIdentifier;
    }

    /**
     * Gets application GUID
     */
    public String getAppGuid() {
        return mAppGuid;
    }

    /**
     * Gets customer identifier
     */
    public String getCustomerIdentifier() {
        return mCustomerIdentifier;
    }

    /**
     * Gets Signal device GUID
     */
    public String getDeviceGuid() {
        return mDeviceGuid;
    }

    /**
     * Get whether application is in the foreground
     */
    public boolean getIsForeground() {
        return mIsForeground;
    }

    /**
     * Gets latitude of device
     */
    public Double getLatitude() {
        return mLatitude;
    }

    /**
     * Gets longitude of device
     */
    public Double getLongitude() {
        return mLongitude;
    }

}
