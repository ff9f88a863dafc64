/*
 * Wraps a map point for marker clustering together with an icon, body text and source DataRow;
 * clustering reads only the position, while title and snippet stay null.
 */
package com.zalralor.devpackage.locations;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.zalralor.models.DataRow;

public class ItemMarker implements ClusterItem {
    LatLng point;
    Bitmap icon;
    String locationBody;
    DataRow item;

    public ItemMarker(LatLng point, Bitmap icon, String locationBody, DataRow item) {
        this.point = point;
        this.icon = icon;
        this.locationBody = locationBody;
        this.item = item;
    }

    @Override
    public LatLng getPosition() {
        return point;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

}
