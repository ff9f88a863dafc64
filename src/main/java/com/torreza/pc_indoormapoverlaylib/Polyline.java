package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

/**
 * The polyline overlay
 */
public class Polyline extends MyOverlay
{
    public Polyline(IndoorMap im, IndoorPolylineOptions options, List<Mathe.MapPoint> points, int ordinal)
    {
        super(im, options.m_zIndex, ordinal);
        m_strokeColor = options.m_color;
        m_strokeWidth = options.m_width;
        m_pattern = options.m_pattern;

        // At least one point is required; the points are copied into an array of their own.
        int n = points.size();
        Assert.assertTrue(n > 0);
        m_points = new Mathe.MapPoint[n];
        points.toArray(m_points);
    }

    /**
     * Render this polyline on the map canvas
     * @param canvas The canvas for the map
     * @param paint the paint to use
     * @param worldToEyeTrafo The trafo that maps world coordinates to the screen coordinates
     */
    @Override
    final void draw(Canvas canvas, Paint paint, Mathe.MyMatrix worldToEyeTrafo)
    {
        if (!isVisible())
            return;

        int n = m_points.length;

        // A single point or a zero color draws nothing.
        if (m_strokeColor != 0 && n > 1)
        {
            Path path = new Path();
            final Mathe.MapPoint p0 = m_points[0];
            PointF p0F = worldToEyeTrafo.transformF(p0);
            path.moveTo(p0F.x, p0F.y);
            for (int i = 1; i < n; ++i)
            {
                final Mathe.MapPoint p1 = m_points[i];
                p0F = worldToEyeTrafo.transformF(p1);
                path.lineTo(p0F.x, p0F.y);
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(m_strokeColor);
            paint.setStrokeWidth(m_strokeWidth);
            if (m_pattern != null)
            {
                // m_pattern holds alternating dash and gap lengths starting at phase 0; round caps
                // soften the dash ends.
                paint.setPathEffect(new DashPathEffect(m_pattern, 0.0f));
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * The polyline's points
     */
    private Mathe.MapPoint[] m_points;

    /**
     * The polyline's stroke color
     */
    private int m_strokeColor;

    /**
     * The polyline's stroke width
     */
    private float m_strokeWidth;

    /**
     * The polyline's pattern
     */
    private float[] m_pattern;
}
