/*
 * Adapts the library's own Polygon overlay to IPolygon, forwarding remove to it.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * The polygon class used internally
 */
public final class PolygonMyPolygon implements IPolygon
{
    public PolygonMyPolygon(Polygon polygon)
    {
        m_polygon = polygon;
    }

    @Override
    public final void remove()
    {
        m_polygon.remove();
    }

    final Polygon m_polygon;
}
