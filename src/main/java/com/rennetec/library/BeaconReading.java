/*
 * Serializable, cloneable holder for one beacon reading: identity fixed at construction,
 * everything else set through setters, plus a distance estimate computed from floor and txPower.
 */
package com.rennetec.library;

import java.io.Serializable;

public class BeaconReading implements Serializable, Cloneable {

    private Boolean enabled = false;
    private String beaconId;
    private String beaconName;
    private String beaconType;
    private String label;
    private int batteryLevel;
    private float accuracy;
    private long timestamp;
    private int txPower;
    /**
     * altitudeSet, headingSet and speedSet turn true only through their setters and never go back
     * to false, so a caller can tell an unset zero from a real 0.
     */
    private boolean altitudeSet;
    private double altitude;
    private double latitude;
    private double longitude;
    private boolean headingSet;
    private long lastSeen;
    private float heading;
    private boolean speedSet;
    private float speed;
    private int floor;

    /**
     * beaconId, beaconName and beaconType have no setters, so they keep their constructed values.
     */
    public BeaconReading(String beaconId, String beaconName, String beaconType) {
        this.beaconId = beaconId;
        this.beaconName = beaconName;
        this.beaconType = beaconType;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setHeading(float heading) {
        this.heading = heading;
        this.headingSet = true;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getBeaconType() {
        return beaconType;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        this.altitudeSet = true;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.speedSet = true;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    /**
     * super.clone() gives a shallow field-by-field copy; the String fields refer to the same
     * immutable objects.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getTxPower() {
        return txPower;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public String getLabel() {
        return label;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isAltitudeSet() {
        return altitudeSet;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean isHeadingSet() {
        return headingSet;
    }

    public float getHeading() {
        return heading;
    }

    public boolean isSpeedSet() {
        return speedSet;
    }

    public float getSpeed() {
        return speed;
    }

    public int getFloor() {
        return floor;
    }

    // Path-loss based distance estimate from the stored value and tx power
    public double estimateDistance() {
        double distance = 0;
        // With floor 1, log10 gives 0 and A = 27.55 + 6.7 = 34.25; floor 0 makes log10 negative
        // infinity, so A and the result become positive infinity, and a negative floor gives NaN.
        double A = 27.55 - (10 * 4 * Math.log10(floor)) + 6.7;
        // Traced with floor 1 and txPower -59: logd = (34.25 + 59) / 20 = 4.6625, d = 10^4.6625 ≈
        // 45,970, and the returned distance is about 45,970,000.
        double logd = (A - txPower) / (10 * 2);
        double d = Math.pow(10, logd);
        distance = d * 1000;
        return distance;
    }
}
