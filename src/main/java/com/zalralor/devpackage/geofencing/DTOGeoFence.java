/*
 * Holds one fence's latitude and longitude as strings, together with its message, url and id. It
 * can travel in a Parcel or through Java serialization.
 */
package com.zalralor.devpackage.geofencing;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DTOGeoFence implements  Parcelable, Serializable {
    private String latitude, longitude, message, url, id;

    public DTOGeoFence(String latitude, String longitude, String message, String url, String id) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.message = message;
        this.url = url;
        this.id = id;
    }

    public DTOGeoFence(Parcel source) {
        readFromParcel(source);
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The write order here (latitude, longitude, message, url, id) must match readFromParcel
     * exactly. Changing only one side would put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(latitude);
        out.writeString(longitude);
        out.writeString(message);
        out.writeString(url);
        out.writeString(id);
    }

    private void readFromParcel(Parcel source) {
        latitude = source.readString();
        longitude = source.readString();
        message = source.readString();
        url = source.readString();
        id = source.readString();
    }

    /**
     * Android needs this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<DTOGeoFence> CREATOR = new Creator<DTOGeoFence>() {

        @Override
        public DTOGeoFence createFromParcel(Parcel source) {
            return new DTOGeoFence(source);
        }

        @Override
        public DTOGeoFence[] newArray(int size) {
            return new DTOGeoFence[size];
        }
    };
}
