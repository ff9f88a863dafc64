/*
 * Fluent builder of polygon style that MapImplGoogle copies into Google PolygonOptions; each
 * setter returns this so calls chain. The defaults are a transparent fill, an opaque black stroke
 * of width 1 and z-index 0.
 */
package com.torreza.pc_indoormapoverlaylib;

public class IndoorPolygonOptions {
    public int m_zIndex = 0;
    /**
     * ARGB with zero alpha, so a polygon that is not given a fill colour shows only its outline.
     */
    public int m_fillColor = 0x00000000;
    public int m_strokeColor = 0xFF000000;
    public float m_strokeWidth = 1;

    public IndoorPolygonOptions zIndex(int zIndex) {
        m_zIndex = zIndex;
        return this;
    }

    public IndoorPolygonOptions fillColor(int fillColor) {
        m_fillColor = fillColor;
        return this;
    }

    public IndoorPolygonOptions strokeColor(int strokeColor) {
        m_strokeColor = strokeColor;
        return this;
    }

    public IndoorPolygonOptions strokeWidth(float strokeWidth) {
        m_strokeWidth = strokeWidth;
        return this;
    }
}
