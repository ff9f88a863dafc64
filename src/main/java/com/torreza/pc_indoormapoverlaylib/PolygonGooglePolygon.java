/*
 * Wraps a Google Maps polygon so callers can remove it through IPolygon, and keeps the center
 * point and radius passed in at creation.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * A polygon used by Google
 */
public final class PolygonGooglePolygon implements IPolygon
{
    public PolygonGooglePolygon(com.google.android.gms.maps.model.Polygon polygon, Mathe.MapPoint point, double radius) {
        m_polygon = polygon;
        m_center = point;
        m_radius = radius;
    }

    @Override
    public final void remove() {
        m_polygon.remove();
    }

    final com.google.android.gms.maps.model.Polygon m_polygon;
    final Mathe.MapPoint m_center;
    final double m_radius;
}
