/*
 * Wraps a Google Maps polyline so callers can remove it through IPolyline, and keeps the center
 * point and radius passed in at creation.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * The polyline used by Google
 */
public final class PolylineGooglePolyline implements IPolyline
{
    public PolylineGooglePolyline(com.google.android.gms.maps.model.Polyline polyline, Mathe.MapPoint point, double radius) {
        m_polyline = polyline;
        m_center = point;
        m_radius = radius;
    }

    @Override
    public final void remove() {
        m_polyline.remove();
    }

    final com.google.android.gms.maps.model.Polyline m_polyline;
    final Mathe.MapPoint m_center;
    final double m_radius;
}
