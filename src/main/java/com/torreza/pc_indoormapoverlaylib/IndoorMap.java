package com.torreza.pc_indoormapoverlaylib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreza.pc_indoormapoverlaylib.Mathe.MapPoint;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's own map view: draws the overlays (polygons, polylines) of each layer, places marker,
 * callout and arrow views, and turns gestures into camera moves, clicks and long presses.
 * Camera: a center in map points, a zoom level (as Google's) and a bearing in degrees; it moves at once
 * (animated moves are not drawn as animations).
 */
public class IndoorMap extends FrameLayout
{
    private final float m_density;
    private final MapPoint m_center = new MapPoint(Mathe.Lng2MapFactor * 180, Mathe.Lng2MapFactor * 180);
    private float m_zoom = 18;
    private float m_bearing;
    private MapRect m_mapBounds;
    private MapRect m_pendingRect;
    private MapPoint m_origin;
    private Mathe.MyMatrix m_worldToEye = new Mathe.MyMatrix();
    private final Matrix m_viewMatrix = new Matrix();
    private final Paint m_paint = new Paint();
    final SparseArray<List<MyOverlay>> m_layers = new SparseArray<>();
    final Map<Marker, MyAnnotationView> m_annotations = new LinkedHashMap<>();
    private final List<MyArrowView> m_arrows = new ArrayList<>();
    private Marker m_selected;
    private TextView m_callout;
    private Manager.Location m_userLocation;
    private int m_userTrackingMode;
    private boolean m_moved;
    private final GestureDetector m_gestures;
    private final ScaleGestureDetector m_scaleGestures;

    private IMap.CalloutListener m_calloutListener;
    private IMap.OnCameraIdleListener m_onCameraIdleListener;
    private IMap.OnMarkersUpdatedListener m_onMarkersUpdatedListener;
    private IMap.OnShortClickListener m_onShortClickListener;
    private IMap.OnLongPressListener m_onLongPressListener;
    private IMap.OnChangedUserTrackingModeListener m_onChangedUserTrackingModeListener;

    public IndoorMap(Context context, float density)
    {
        super(context);
        m_density = density;
        setWillNotDraw(false);
        m_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (m_onShortClickListener != null) m_onShortClickListener.onShortClick(screenToMap(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (m_onLongPressListener != null) m_onLongPressListener.onLongPress(screenToMap(e.getX(), e.getY()));
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                final Mathe.MyMatrix inv = new Mathe.MyMatrix(0);
                m_worldToEye.removeTranslation().invert(inv);
                final MapPoint delta = inv.transform(dx, dy);
                m_center.add(delta, m_center);
                setUserTrackingMode(0);
                m_moved = true;
                updateCamera(false);
                return true;
            }
        });
        m_scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                m_zoom += (float) (Math.log(detector.getScaleFactor()) / Math.log(2.0));
                m_moved = true;
                updateCamera(false);
                return true;
            }
        });
    }

    // camera

    private void updateCamera(boolean idle)
    {
        if (m_mapBounds != null && !m_mapBounds.isEmpty()) {
            m_center.set(Mathe.Clamp1(m_center.x, m_mapBounds.x, m_mapBounds.getRight()),
                    Mathe.Clamp1(m_center.y, m_mapBounds.y, m_mapBounds.getBottom()));
        }
        final double scale = Mathe.Zoom2Scale_(m_zoom, m_density);
        final double rotation = -Math.toRadians(m_bearing);
        m_worldToEye = Mathe.PrepareMatrix(getWidth(), getHeight(), m_center, scale, rotation);
        final MapPoint local = new MapPoint(0);
        m_center.subtract(origin(m_center), local);
        Mathe.Set(Mathe.PrepareMatrix(getWidth(), getHeight(), local, scale, rotation), m_viewMatrix);
        invalidate();
        if (idle && m_onCameraIdleListener != null) m_onCameraIdleListener.onCameraIdle();
        redrawAnnotations();
    }

    // views hold float coordinates relative to the first map point seen, to keep their precision
    private MapPoint origin(MapPoint p)
    {
        if (m_origin == null) m_origin = new MapPoint(p);
        return m_origin;
    }

    private PointF local(MapPoint p)
    {
        final MapPoint o = origin(p);
        return new PointF((float) (p.x - o.x), (float) (p.y - o.y));
    }

    private MapPoint screenToMap(float x, float y)
    {
        final Mathe.MyMatrix inv = new Mathe.MyMatrix(0);
        m_worldToEye.invert(inv);
        return inv.transform(x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        final MapRect pending = m_pendingRect;
        m_pendingRect = null;
        if (pending != null) setVisibleMapRect(pending, false);
        else updateCamera(true);
    }

    // a layout pass places the marker views and lets the manager update which show
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        redrawAnnotations();
    }

    public void setCameraPosition(IndoorCameraPosition cp, boolean animated)
    {
        Mathe.MapPointFromLatLng(cp.target, m_center);
        m_zoom = cp.zoom;
        m_bearing = cp.bearing;
        updateCamera(true);
    }

    public void setVisibleMapRect(MapRect mapRect, boolean animated)
    {
        final double size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            m_pendingRect = mapRect;
            return;
        }
        mapRect.getCenter(m_center);
        final double scale = size / Math.max(mapRect.w, mapRect.h);
        m_zoom = (float) Mathe.Scale2Zoom_(scale, m_density) - 0.5f;
        updateCamera(true);
    }

    public IndoorCameraPosition getCameraPosition()
    {
        return new IndoorCameraPosition(Mathe.LatLngFromMapPoint(m_center), m_zoom, 0, m_bearing);
    }

    public float getZoom()
    {
        return m_zoom;
    }

    public void setMapBounds(MapRect bounds)
    {
        if (bounds.isEmpty()) return;
        m_mapBounds = new MapRect(bounds.x, bounds.y, bounds.w, bounds.h);
        setVisibleMapRect(m_mapBounds, false);
    }

    // listeners

    public void setCalloutListener(IMap.CalloutListener calloutListener) { m_calloutListener = calloutListener; }

    public void setOnCameraIdleListener(IMap.OnCameraIdleListener listener) { m_onCameraIdleListener = listener; }

    public void setOnMarkersUpdatedListener(IMap.OnMarkersUpdatedListener listener) { m_onMarkersUpdatedListener = listener; }

    public void setOnShortClickListener(IMap.OnShortClickListener listener) { m_onShortClickListener = listener; }

    public void setOnLongPressListener(IMap.OnLongPressListener listener) { m_onLongPressListener = listener; }

    public void setOnChangedUserTrackingModeListener(IMap.OnChangedUserTrackingModeListener listener)
    {
        m_onChangedUserTrackingModeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        m_scaleGestures.onTouchEvent(event);
        m_gestures.onTouchEvent(event);
        final int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && m_moved) {
            m_moved = false;
            updateCamera(true);
        }
        return true;
    }

    // user location

    public void setUserTrackingMode(int mode)
    {
        if (mode == m_userTrackingMode) return;
        m_userTrackingMode = mode;
        if (mode != 0 && m_userLocation != null) {
            m_center.set(m_userLocation.m_coord3D.m_coordinate);
            updateCamera(true);
        }
        if (m_onChangedUserTrackingModeListener != null) {
            m_onChangedUserTrackingModeListener.onChangedUserTrackingMode(mode);
        }
    }

    public int getUserTrackingMode()
    {
        return m_userTrackingMode;
    }

    public void onUserLocation(Manager.Location location, float ownerDebugHeading)
    {
        m_userLocation = location;
        if (m_userTrackingMode != 0) {
            m_center.set(location.m_coord3D.m_coordinate);
            updateCamera(true);
        }
    }

    public void addEval()
    {
        Utils.AddEval_(this);
    }

    // overlays

    private void addOverlay(MyOverlay overlay, int layer)
    {
        List<MyOverlay> overlays = m_layers.get(layer);
        if (overlays == null) {
            overlays = new ArrayList<>();
            m_layers.put(layer, overlays);
        }
        overlays.add(overlay);
        invalidate();
    }

    final void removeOverlay(MyOverlay overlay, int layer)
    {
        final List<MyOverlay> overlays = m_layers.get(layer);
        if (overlays != null) overlays.remove(overlay);
        invalidate();
    }

    public Polyline addPolyline(IndoorPolylineOptions options, List<MapPoint> coords, int layer)
    {
        final Polyline polyline = new Polyline(this, options, coords, layer);
        addOverlay(polyline, layer);
        return polyline;
    }

    public Polygon addPolygon(IndoorPolygonOptions options, List<Utils.MyLineString> rings, int layer)
    {
        final Polygon polygon = new Polygon(this, options, rings, layer);
        addOverlay(polygon, layer);
        return polygon;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        for (int i = 0; i < m_layers.size(); ++i) {
            final List<MyOverlay> overlays = m_layers.valueAt(i);
            Collections.sort(overlays);
            for (MyOverlay overlay : overlays) {
                m_paint.reset();
                m_paint.setAntiAlias(true);
                overlay.draw(canvas, m_paint, m_worldToEye);
            }
        }
    }

    // arrows: one at the middle of each segment, pointing along it

    public List<MyArrowView> addArrows(int zIndex, List<MapPoint> coords)
    {
        final List<MyArrowView> arrows = new ArrayList<>();
        final Bitmap bitmap = arrowBitmap();
        for (int i = 0; i + 1 < coords.size(); ++i) {
            final MapPoint a = coords.get(i);
            final MapPoint b = coords.get(i + 1);
            final MyArrowView arrow = new MyArrowView(getContext(), bitmap.getWidth() * 0.5f);
            arrow.setImageBitmap(bitmap);
            arrow.setZ(zIndex);
            addView(arrow, new LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
            final MapPoint middle = new MapPoint((a.x + b.x) / 2, (a.y + b.y) / 2);
            arrow.update(local(middle), Math.atan2(b.y - a.y, b.x - a.x) - Math.PI / 2, m_viewMatrix);
            arrows.add(arrow);
        }
        m_arrows.addAll(arrows);
        return arrows;
    }

    // a small triangle whose tip points down (+y) from its top center
    private Bitmap arrowBitmap()
    {
        final int w = Math.round(10 * m_density);
        final int h = Math.round(14 * m_density);
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w * 0.5f, h);
        path.close();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawPath(path, paint);
        return bitmap;
    }

    // markers

    public Marker addMarker(int zIndex, Manager.Location location, Manager.PinInfo pinInfo, String title, String subtitle,
                            boolean overlap, float minZoomLevel, float maxZoomLevel, boolean isMergeable, int priority)
    {
        final Marker marker = new Marker(this, zIndex, location, pinInfo, title, subtitle, overlap,
                minZoomLevel, maxZoomLevel, priority);
        final IMarker.MyAnnotationObj obj = marker.m_annotationObject;
        final MyAnnotationView view = new MyAnnotationView(getContext(),
                obj.m_width2 - obj.m_offsetX, obj.m_height2 - obj.m_offsetY);
        final ImageView image = new ImageView(getContext());
        image.setImageBitmap(pinInfo.m_bitmap);
        view.addView(image, new RelativeLayout.LayoutParams(pinInfo.m_bitmap.getWidth(), pinInfo.m_bitmap.getHeight()));
        view.setZ(zIndex);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAnnotation(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        m_annotations.put(marker, view);
        view.update(local(obj.m_location.m_coord3D.m_coordinate), m_viewMatrix);
        if (m_onMarkersUpdatedListener != null) m_onMarkersUpdatedListener.onMarkersUpdated();
        return marker;
    }

    final void removeAnnotation(Marker marker)
    {
        final MyAnnotationView view = m_annotations.remove(marker);
        if (view != null) removeView(view);
        if (marker == m_selected) deselectAnnotation(marker);
    }

    final void setMarkerVisible(Marker marker, boolean visible)
    {
        final MyAnnotationView view = m_annotations.get(marker);
        if (view != null) view.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Places the marker, arrow and callout views for the current camera
     */
    final void redrawAnnotations()
    {
        for (Map.Entry<Marker, MyAnnotationView> entry : m_annotations.entrySet()) {
            entry.getValue().update(local(entry.getKey().m_annotationObject.m_location.m_coord3D.m_coordinate), m_viewMatrix);
        }
        for (Iterator<MyArrowView> it = m_arrows.iterator(); it.hasNext(); ) {
            final MyArrowView arrow = it.next();
            if (arrow.getParent() == this) arrow.update(m_viewMatrix);
            else it.remove();
        }
        if (m_selected != null) {
            final MyAnnotationView view = m_annotations.get(m_selected);
            m_callout.setX(view.getX() + m_selected.m_pinInfo.m_calloutX - m_callout.getWidth() * 0.5f);
            m_callout.setY(view.getY() + m_selected.m_pinInfo.m_calloutY - m_callout.getHeight());
        }
        if (m_onCameraIdleListener != null) m_onCameraIdleListener.onAnnotationsRedrawn();
    }

    public void selectAnnotation(Marker marker)
    {
        if (!m_annotations.containsKey(marker)) return;
        if (m_callout == null) {
            m_callout = new TextView(getContext());
            m_callout.setBackgroundColor(Color.WHITE);
            m_callout.setTextColor(Color.BLACK);
            m_callout.setZ(Float.MAX_VALUE);
            m_callout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_calloutListener != null && m_selected != null) {
                        m_calloutListener.onCalloutClick(new MarkerMyMarker(m_selected));
                    }
                }
            });
            addView(m_callout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        m_selected = marker;
        final boolean hasSubtitle = marker.m_subtitle != null && !marker.m_subtitle.isEmpty();
        m_callout.setText(hasSubtitle ? marker.m_title + "\n" + marker.m_subtitle : marker.m_title);
        m_callout.setVisibility(VISIBLE);
        redrawAnnotations();
    }

    public void deselectAnnotation(Marker marker)
    {
        if (marker != m_selected) return;
        m_selected = null;
        m_callout.setVisibility(GONE);
    }

    public boolean getRect(Marker marker, RectF ret)
    {
        final IMarker.MyAnnotationObj obj = marker.m_annotationObject;
        final PointF p = m_worldToEye.transformF(obj.m_location.m_coord3D.m_coordinate);
        ret.left = p.x - obj.m_width2 + obj.m_offsetX;
        ret.right = p.x + obj.m_width2 + obj.m_offsetX;
        ret.top = p.y - obj.m_height2 + obj.m_offsetY;
        ret.bottom = p.y + obj.m_height2 + obj.m_offsetY;
        return !(ret.left > getWidth() || ret.right < 0 || ret.top > getHeight() || ret.bottom < 0);
    }
}
