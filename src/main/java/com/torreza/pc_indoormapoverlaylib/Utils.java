/*
 * Static helpers for an indoor map overlay. They read map coordinates from JSON arrays or from a
 * binary stream into points and line strings, draw text labels into bitmaps, and add a label view
 * to a container. Every coordinate read goes through ReadCoord, which converts longitude/latitude
 * into a map point and then adds the shared offsets set by SetHack, so those offsets must be set
 * before any data is read. MyLineString holds a list of points and answers orientation, bounds,
 * containment and distance queries.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Utils {
    static final String kPC_IndoorMapLevelIdTag = "LEVEL_ID";
    private final static String s_tag = "PC_IM";
    /**
     * Logs every message at error level under the tag "PC_IM".
     */
    public static void Log(String s) {
        android.util.Log.e(s_tag, s);
    }

    // Renders one or two horizontally centered lines of text onto a padded bitmap
    public static Bitmap CreateBitmapForText(String string, float textSize, int textColor, String string2, float textSize2, int bkgColor, int wPad, int hPad, Typeface typeFace) {
        // A second line is drawn only when string2 is non-empty and textSize2 is positive;
        // otherwise only the first line's metrics size the bitmap.
        boolean bDbl = string2 != null && !string2.isEmpty() && textSize2 > 0;
        Paint textPaint = new Paint();
        if(typeFace != null) textPaint.setTypeface(typeFace);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float fa1 = -textPaint.ascent();
        float fa2 = 0;
        Paint textPaint2 = null;
        if(bDbl) {
            textPaint2 = new Paint();
            textPaint2.setTextSize(textSize2);
            textPaint2.setColor(textColor);
            textPaint2.setAntiAlias(true);
            textPaint2.setTextAlign(Paint.Align.LEFT);
            fa2 = -textPaint2.ascent();
        }
        float w1 = textPaint.measureText(string);
        float w2 = 0;
        if(bDbl) w2 = textPaint2.measureText(string2);
        int width = (int)Math.ceil(Math.max(w1, w2));
        // Height is each line's ascent plus descent, with an 8 px gap between two lines; the
        // bitmap then adds wPad on both sides and hPad at top and bottom.
        float height = fa1 + textPaint.descent();
        float interLine = 0;
        if(bDbl) {
            interLine = 8;
            height += interLine + fa2 + textPaint2.descent();
        }

        int w3 = width + wPad * 2;
        int h3 = (int)Math.ceil(height) + hPad * 2;

        Bitmap img = Bitmap.createBitmap(w3, h3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(img);
        canvas.drawColor(bkgColor);


        // Shifts the narrower line right by half the width difference so both lines are centered.
        // For example, w1 100 and w2 60 give dWth -20, so the first line starts at wPad and the
        // second at wPad + 20.
        float dWth = 0.5f * (w2 - w1);
        float o1 = (dWth > 0) ? dWth : 0;
        float o2 = (dWth < 0) ? -dWth : 0;
        // drawText places the baseline at y, so the first baseline sits one ascent below the top
        // padding.
        canvas.drawText(string, wPad + o1, fa1 + hPad, textPaint);
        if(bDbl)
            canvas.drawText(string2, wPad + o2, fa1 + textPaint.descent() + interLine + fa2 + hPad, textPaint2);

        return img;
    }

    static double s_hackOffsetX = 0;
    static double s_hackOffsetY = 0;
    public static void SetHack(double hx, double hy) {
        s_hackOffsetX = hx;
        s_hackOffsetY = hy;
    }

    /**
     * The array holds [longitude, latitude]; the offsets are added after conversion, in map units.
     */
    static void ReadCoord(JSONArray coordArr_JSON, Mathe.MapPoint pt) {
        double lng = coordArr_JSON.optDouble(0);
        double lat = coordArr_JSON.optDouble(1);
        Mathe.MapPointFromLatLng(lat, lng, pt);
        pt.x += s_hackOffsetX;
        pt.y += s_hackOffsetY;
    }
    /**
     * Reads two big-endian doubles, longitude then latitude, in the same order as the JSON form.
     */
    static void ReadCoord(DataInputStream coordArr_Bin, Mathe.MapPoint pt) throws IOException {
        double lng = coordArr_Bin.readDouble();
        double lat = coordArr_Bin.readDouble();
        Mathe.MapPointFromLatLng(lat, lng, pt);
        pt.x += s_hackOffsetX;
        pt.y += s_hackOffsetY;
    }
    static void ReadPointsTo(DataInputStream pointArr_Bin, int size, List<Mathe.MapPoint> pointList) throws IOException {
        for(int j = 0; j < size; ++j) {
            Mathe.MapPoint pt = new Mathe.MapPoint(0);
            ReadCoord(pointArr_Bin, pt);
            pointList.add(pt);
        }
    }
    static void ReadPointsTo(JSONArray pointArr_JSON, List<Mathe.MapPoint> pointList) {
        for(int j = 0, size = pointArr_JSON.length(); j < size; ++j) {
            Mathe.MapPoint pt = new Mathe.MapPoint(0);
            ReadCoord(pointArr_JSON.optJSONArray(j), pt);
            pointList.add(pt);
        }
    }
    static List<Mathe.MapPoint> ReadPoints(JSONArray pointArr_JSON) {
        int size = pointArr_JSON.length();
        List<Mathe.MapPoint> pointList = new ArrayList<>(size);
        ReadPointsTo(pointArr_JSON, pointList);
        return pointList;
    }
    /**
     * The binary layout is an int count followed by that many coordinate pairs; a negative count
     * makes the ArrayList constructor throw IllegalArgumentException.
     */
    static List<Mathe.MapPoint> ReadPoints(DataInputStream pointArr_Bin) throws IOException {
        int size = pointArr_Bin.readInt();
        List<Mathe.MapPoint> pointList = new ArrayList<>(size);
        ReadPointsTo(pointArr_Bin, size, pointList);
        return pointList;
    }
    static MyLineString ReadLineString(JSONArray lineArr_JSON) {
        MyLineString l = new MyLineString();
        l.m_points = ReadPoints(lineArr_JSON);
        return l;
    }
    static MyLineString ReadLineString(DataInputStream lineArr_Bin) throws IOException {
        MyLineString l = new MyLineString();
        l.m_points = ReadPoints(lineArr_Bin);
        return l;
    }


    static List<MyLineString> ReadLineStrings(JSONArray lineArr_JSON) {
        int size = lineArr_JSON.length();
        List<MyLineString> lines = new ArrayList<>(size);
        for(int i = 0; i < size; ++i) {
            MyLineString ls = ReadLineString(lineArr_JSON.optJSONArray(i));
            lines.add(ls);
        }
        return lines;
    }
    /**
     * Binary line strings are an int line count, with each line carrying its own point count and
     * then its pairs.
     */
    static List<MyLineString> ReadLineStrings(DataInputStream lineArr_Bin) throws IOException {
        int size = lineArr_Bin.readInt();
        List<MyLineString> lines = new ArrayList<>(size);
        for(int i = 0; i < size; ++i) {
            MyLineString ls = ReadLineString(lineArr_Bin);
            lines.add(ls);
        }
        return lines;
    }
    /**
     * optString gives "" for a missing key, and the literal text "null" is also turned into "", so
     * both read as empty.
     */
    static String OptString(JSONObject jo, String stringId) {
        String value = jo.optString(stringId);
        if(value.equals("null"))
            value = "";
        return value;
    }

    // Label reading "EVALUATION", placed at the bottom-left of the container
    private static TextView CreateEval_(Context context, int pad, int gravity) {
        TextView tv = new TextView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        tv.setLayoutParams(lp);
        tv.setText("EVALUATION");
        tv.setTextColor(0xFFffFFff);
        tv.setBackgroundColor(0xFFd3d3d3);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
    /**
     * Converts 4 dp to pixels with the display density; for example, a density of 2.0 gives 8 px
     * of padding on each side.
     */
    static void AddEval_(ViewGroup container) {
        float mDensity = container.getResources().getDisplayMetrics().density;
        int eval_pad = Math.round(4.0f * mDensity);
        TextView tv = CreateEval_(container.getContext(), eval_pad, Gravity.LEFT | Gravity.BOTTOM);
        container.addView(tv);
    }

    /**
     * A list of map points with lazily built bounds; m_bounds stays null until a buildBounds call,
     * and contains depends on it.
     */
    static class MyLineString {
        public List<Mathe.MapPoint> m_points;
        /**
         * Sums (x1 - x0)(y1 + y0) over every edge, wrapping from the last point back to the first,
         * and negates the total, giving twice the signed area, whose sign shows the winding. For
         * example, (0,0),(1,0),(1,1),(0,1) sums to -2 and returns 2, the reverse order returns -2,
         * and an empty list returns 0.
         */
        double getCw() {
            double a = 0;
            for(int i = 0, size = m_points.size(); i < size; ++i) {
                Mathe.MapPoint pt0 = m_points.get(i);
                Mathe.MapPoint pt1 = m_points.get((i + 1)%size);
                double term = (pt1.x - pt0.x) * (pt1.y + pt0.y);
                a += term;
            }
            return -a;
        }
        public Mathe.MapRect m_bounds;

        void buildBounds() {
            m_bounds = new Mathe.MapRect();
            for(Mathe.MapPoint pt : m_points)
                m_bounds.include(pt);
        }
        /**
         * Rebuilds this line's bounds and grows rctTot to cover them, so looping over all lines
         * yields the overall extent.
         */
        void buildBounds(Mathe.MapRect rctTot) {
            buildBounds();
            rctTot.union(m_bounds);
        }

        /**
         * The rectangle test rejects distant points before the full point-in-polygon test over
         * m_points.
         */
        public final boolean contains(Mathe.MapPoint pt) {
            return m_bounds.contains(pt) && Mathe.IsPointInside(pt, m_points);
        }
        /**
         * Takes the minimum over consecutive segments only, without closing the ring as getCw
         * does; fewer than two points returns Double.MAX_VALUE. vec is one scratch point refilled
         * for each segment.
         */
        double dist2Point(Mathe.MapPoint pt) {
            int size = m_points.size();
            if(size < 1)
                return Double.MAX_VALUE;

            double d2MIN = Double.MAX_VALUE;
            Mathe.MapPoint vec = new Mathe.MapPoint(0);
            for(int i = 0; i < size - 1; ++i) {
                Mathe.MapPoint pLnA = m_points.get(i);
                Mathe.MapPoint pLnB = m_points.get(i + 1);
                pLnB.subtract(pLnA, vec);
                double d2Line = Mathe.Dist2PointToSegment(pt, pLnA, vec);
                d2MIN = Math.min(d2MIN, d2Line);
            }
            return d2MIN;
        }

    }

}
