/*
 * Holds an icon bitmap with a priority and a zoom range; the constructor sets all four public
 * fields, and they stay writable afterwards.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;

public class IconOptions {
    public Bitmap m_bitmap;
    public int m_priority;
    public float m_minZoomLevel;
    public float m_maxZoomLevel;

    public IconOptions(Bitmap bitmap, int priority, float minZoomLevel, float maxZoomLevel) {
        m_bitmap = bitmap;
        m_priority = priority;
        m_minZoomLevel = minZoomLevel;
        m_maxZoomLevel = maxZoomLevel;
    }
}
