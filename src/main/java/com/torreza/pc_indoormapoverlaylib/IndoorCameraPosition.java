package com.torreza.pc_indoormapoverlaylib;

/**
 * The camera of a map: where it looks, its zoom level, tilt and bearing (degrees)
 */
public class IndoorCameraPosition
{
    public final Mathe.IndoorLatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public IndoorCameraPosition(Mathe.IndoorLatLng target, float zoom, float tilt, float bearing)
    {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
