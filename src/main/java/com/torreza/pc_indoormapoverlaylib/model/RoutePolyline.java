/*
 * Holds a route as the raw "points" string from JSON, mapped by Gson's SerializedName, and decodes
 * it into LatLng points through DirectionConverter.decodePoly on every getPointList call, with no
 * caching. A Parcel carries only that raw string.
 */
package com.torreza.pc_indoormapoverlaylib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.torreza.pc_indoormapoverlaylib.DirectionConverter;

import java.util.List;

public class RoutePolyline implements Parcelable {
    @SerializedName("points")
    private String rawPointList;

    public RoutePolyline() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, so any new field has to be added to
     * both methods in the same position.
     */
    protected RoutePolyline(Parcel in) {
        rawPointList = in.readString();
    }

    public static final Creator<RoutePolyline> CREATOR = new Creator<RoutePolyline>() {
        @Override
        public RoutePolyline createFromParcel(Parcel in) {
            return new RoutePolyline(in);
        }

        @Override
        public RoutePolyline[] newArray(int size) {
            return new RoutePolyline[size];
        }
    };

    public String getRawPointList() {
        return rawPointList;
    }

    public void setRawPointList(String rawPointList) {
        this.rawPointList = rawPointList;
    }

    public List<LatLng> getPointList() {
        return DirectionConverter.decodePoly(rawPointList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawPointList);
    }
}
