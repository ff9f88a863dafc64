/*
 * Fluent builder of polyline style; the defaults are opaque black, width 1, z-index 0 and a null
 * pattern, which MapImplGoogle draws as a solid line.
 */
package com.torreza.pc_indoormapoverlaylib;

public class IndoorPolylineOptions {
    public int m_zIndex = 0;
    public int m_color = 0xFF000000;
    public float m_width = 1;
    public float m_pattern[];

    public IndoorPolylineOptions zIndex(int zIndex) {
        m_zIndex = zIndex;
        return this;
    }

    public IndoorPolylineOptions color(int color) {
        m_color = color;
        return this;
    }

    public IndoorPolylineOptions width(float width) {
        m_width = width;
        return this;
    }

    /**
     * The array is stored by reference, not copied; its entries are read as alternating dash and
     * gap lengths.
     */
    public IndoorPolylineOptions pattern(float pattern[]) {
        m_pattern = pattern;
        return this;
    }
}
