/*
 * Adapts the library's own Polyline overlay to IPolyline, forwarding remove to it.
 */
package com.torreza.pc_indoormapoverlaylib;

/**
 * The polyline used internally
 */
public final class PolylineMyPolyline implements IPolyline
{
    public PolylineMyPolyline(Polyline polyline)
    {
        m_polyline = polyline;
    }

    @Override
    public final void remove()
    {
        m_polyline.remove();
    }

    final Polyline m_polyline;
}
