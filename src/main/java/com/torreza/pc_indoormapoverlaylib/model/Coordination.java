package com.torreza.pc_indoormapoverlaylib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A latitude/longitude of a directions answer
 */
public class Coordination implements Parcelable {
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;

    protected Coordination(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<Coordination> CREATOR = new Creator<Coordination>() {
        @Override
        public Coordination createFromParcel(Parcel in) {
            return new Coordination(in);
        }

        @Override
        public Coordination[] newArray(int size) {
            return new Coordination[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
