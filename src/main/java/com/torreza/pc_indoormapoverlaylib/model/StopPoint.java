/*
 * Pairs a named stop with a Coordination location and carries both through Android Parcels.
 * writeToParcel writes the location first, as a Parcelable using the same flags, and then the
 * name. The Parcel constructor reads them back in that order using Coordination's class loader, so
 * the two methods must stay in step.
 */
package com.torreza.pc_indoormapoverlaylib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StopPoint implements Parcelable {
    private Coordination location;
    private String name;

    public StopPoint() {
    }

    protected StopPoint(Parcel in) {
        // A null location written by writeParcelable comes back as null here.
        location = in.readParcelable(Coordination.class.getClassLoader());
        name = in.readString();
    }

    public static final Creator<StopPoint> CREATOR = new Creator<StopPoint>() {
        @Override
        public StopPoint createFromParcel(Parcel in) {
            return new StopPoint(in);
        }

        @Override
        public StopPoint[] newArray(int size) {
            return new StopPoint[size];
        }
    };

    public Coordination getLocation() {
        return location;
    }

    public void setLocation(Coordination location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
        dest.writeString(name);
    }
}
