package com.zalralor.devpackage.geofencing;

import java.io.Serializable;

/** one corner of a GeoFence's bounds */
public class Coordinate implements Serializable {
    private static final long serialVersionUID = 1L;

    private double latitude, longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Coordinate) {
            Coordinate that = (Coordinate) obj;
            return that.latitude == latitude && that.longitude == longitude;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }
}
