/*
 * Callbacks for entering or leaving a fence and for showing its dialog.
 */
package com.zalralor.devpackage.geofencing;

public abstract class GeoFenceListener {
    public abstract void enterFence(GeoFence fence);

    public abstract void exitFence(GeoFence fence);

    public abstract void showDialog(GeoFence fence);
}
