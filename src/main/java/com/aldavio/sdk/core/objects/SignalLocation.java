/*
 * Stores a geographic region (center, radius, program id and a start/end time window) as an
 * ORMLite row in the "location" table and answers distance and time checks against it.
 * containsLocation and distanceTo both go through getLocation, which rebuilds an
 * android.location.Location from the stored float coordinates on each call.
 */
package com.aldavio.sdk.core.objects;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "location")
public class SignalLocation {

    private static final long INNER_RADIUS = 150;

    private static final String TAG = "Location";
    static final String TABLE_NAME = "location";
    @DatabaseField
    private long endTime;
    @DatabaseField(id = true)
    private long id;

    @DatabaseField
    private float latitude;
    @DatabaseField
    private float longitude;
    @DatabaseField
    private String name;
    @DatabaseField
    private long programId;
    @DatabaseField
    private int radius;
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long timestamp;

    /**
     * A point counts as inside when its distance is within the region radius (outer) or the fixed
     * inner radius, widened by the fix accuracy capped at 200; e.g. radius 100 and accuracy 350
     * give 100 + 200 = 300, so a point 280 away matches.
     */
    public boolean containsLocation(Location location, boolean outer) {
        float distanceFromLocation = Math.abs(location.distanceTo(getLocation()));
        float accuracy = Math.min(location.getAccuracy(), 200.0f);
        float effectiveRadius = (outer ? getRadius() : getInnerRadius()) + accuracy;
        return distanceFromLocation <= effectiveRadius;
    }

    public float distanceTo(Location location) {
        return getLocation().distanceTo(location);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public long getInnerRadius() {
        return INNER_RADIUS;
    }

    public float getLatitude() {
        return latitude;
    }

    public Location getLocation() {
        // A new Location is made on every call, with a provider name built from the id; only
        // latitude and longitude are set.
        Location location = new Location("Sonic Region: " + getId());
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    public float getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public long getProgramId() {
        return programId;
    }

    public long getRadius() {
        return radius;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isActiveNow() {
        long currentTime = System.currentTimeMillis();
        // Active strictly after startTime, and before endTime unless endTime is below 1, which
        // means no end; e.g. start 1000, end 0, now 5000 gives true.
        boolean rc = currentTime > this.startTime && (currentTime < this.endTime || this.endTime < 1);
        return rc;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
