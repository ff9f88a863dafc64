/*
 * Groups the style settings for a text label (font size, text color, priority, minimum and maximum
 * zoom levels, background color, horizontal and vertical padding, typeface) in public mutable
 * fields; the constructor copies each argument into its field as given, with no checks or
 * defaults.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Typeface;

/**
 * The options describing a text
 */
public class TextOptions
{
    public float m_fontSize;
    public int m_textColor;
    public int m_priority;
    public float m_minZoomLevel;
    public float m_maxZoomLevel;
    public int m_backgroundColor;
    public int m_paddingHorizontal;
    public int m_paddingVertical;
    public Typeface m_typeface;

    public TextOptions( float fontSize,
             int textColor, int priority,
             float minZoom, float maxZoom,
             int backgroundColor,
             int paddingHorizontal, int paddingVertical,
             Typeface typeface)
    {
        m_fontSize = fontSize;
        m_textColor = textColor;
        m_priority = priority;
        m_minZoomLevel = minZoom;
        m_maxZoomLevel = maxZoom;
        m_backgroundColor = backgroundColor;
        m_paddingHorizontal = paddingHorizontal;
        m_paddingVertical = paddingVertical;
        m_typeface = typeface;
    }
}
