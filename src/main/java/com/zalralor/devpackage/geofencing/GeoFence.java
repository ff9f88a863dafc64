/*
 * Describes a fence by its id, a list of Coordinate bounds, a message and a url. It also carries a
 * mutable flag saying whether its dialog was shown. That flag plays no part in equality or
 * hashing, so marking it does not change how fences compare.
 */
package com.zalralor.devpackage.geofencing;

import java.io.Serializable;
import java.util.ArrayList;

public class GeoFence implements Serializable {
    private static final long serialVersionUID = 1L;
    public final static String TAG = GeoFence.class.getName();

    private String id, message, url;
    private ArrayList<Coordinate> bounds;

    private boolean dialogShown = false;

    public GeoFence(String id, String message, String url, ArrayList<Coordinate> bounds) {
        this.id = id;
        this.bounds = bounds;
        this.message = message;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Coordinate> getBounds() {
        return bounds;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public void setDialogShown(boolean shown) {
        dialogShown = shown;
    }

    public boolean isDialogShown() {
        return dialogShown;
    }

    /**
     * The id and bounds must be non-null, because they are dereferenced directly. Message and url
     * may be null, and two nulls count as equal. Bounds are compared by ArrayList.equals, which
     * checks elements in order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GeoFence) {
            GeoFence that = (GeoFence) obj;
            ArrayList<Coordinate> thatBounds = that.getBounds();
            return that.getId().equals(id) && thatBounds.equals(bounds)
                    && (message == null ? that.getMessage() == null : message.equals(that.getMessage()))
                    && (url == null ? that.getUrl() == null : url.equals(that.getUrl()));
        }
        return false;
    }

    /**
     * Bounds are left out of the hash. This still agrees with equals, because equal fences share
     * id, message and url.
     */
    @Override
    public int hashCode() {
        int hashCode = 17 + id.hashCode();
        hashCode = hashCode * 31 + ((null == message) ? 0 : message.hashCode());
        hashCode = hashCode * 13 + ((null == url) ? 0 : url.hashCode());
        return hashCode;
    }
}
