package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

import junit.framework.Assert;

/**
 * The polygon class
 */
public class Polygon extends MyOverlay
{
    public Polygon(IndoorMap im, IndoorPolygonOptions ot, List<Utils.MyLineString> points, int ordinal)
    {
        super(im, ot.m_zIndex, ordinal);
        m_fillColor = ot.m_fillColor;
        m_strokeColor = ot.m_strokeColor;
        m_strokeWidth = ot.m_strokeWidth;
        // The caller's ring list is kept as is, not copied.
        m_rings = points;
    }

    /**
     * Render this polygon on the map canvas
     * @param canvas The canvas for the map
     * @param paint the paint to use
     * @param worldToEyeTrafo The trafo that maps world coordinates to the screen coordinates
     */
    @Override
    final void draw(Canvas canvas, Paint paint, Mathe.MyMatrix worldToEyeTrafo)
    {
        if (!isVisible())
            return;

        // Each ring becomes a closed subpath and needs at least three points. Even-odd filling
        // turns rings lying inside another ring into holes.
        Path path = new Path();
        for (Utils.MyLineString ring : m_rings)
        {
            final List<Mathe.MapPoint> points = ring.m_points;
            int n = points.size();
            Assert.assertTrue(n > 2);
            final Mathe.MapPoint p0 = points.get(0);
            PointF point = worldToEyeTrafo.transformF(p0);
            path.moveTo(point.x, point.y);
            for (int i = 1; i < n; ++i)
            {
                final Mathe.MapPoint p1 = points.get(i);
                point = worldToEyeTrafo.transformF(p1);
                path.lineTo(point.x, point.y);
            }
            path.close();
        }
        path.setFillType(Path.FillType.EVEN_ODD);

        // A color of 0 is fully transparent and skips that pass. The fill is drawn first so the
        // outline stays on top; the shared paint keeps the last style and color.
        if (m_fillColor != 0)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(m_fillColor);
            canvas.drawPath(path, paint);
        }

        if (m_strokeColor != 0)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(m_strokeColor);
            paint.setStrokeWidth(m_strokeWidth);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * The polygon's fill color
     */
    private int m_fillColor;

    /**
     * The polygon's stroke color
     */
    private int m_strokeColor;

    /**
     * The polygon's stroke width
     */
    private float m_strokeWidth;

    /**
     * The polygon's rings
     */
    private List<Utils.MyLineString> m_rings;

}
