/*
 * Implements IMap on top of a Google Maps GoogleMap. Indoor MapPoints are converted to LatLng
 * through Mathe before shapes, markers and camera moves reach Google, and clicked LatLngs are
 * converted back for the listeners. Each added shape is wrapped in a Google-backed handle carrying
 * a map-space center and radius, and each marker carries a tag with its pixel size and offsets.
 * getReadyToCalcRect must run before getRect or updateVisibility: it stores the screen matrix and
 * display rect those methods read, and both write their results into the shared cached PointF and
 * RectF fields.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torreza.pc_indoormapoverlaylib.Manager.Location;
import com.torreza.pc_indoormapoverlaylib.Mathe.IndoorLatLng;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapPoint;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapRect;
import com.torreza.pc_indoormapoverlaylib.Mathe.MyMatrix;
import com.torreza.pc_indoormapoverlaylib.Utils.MyLineString;

import java.util.ArrayList;
import java.util.List;

import static com.torreza.pc_indoormapoverlaylib.Mathe.Dist2;
import static com.torreza.pc_indoormapoverlaylib.Mathe.LatLngFromMapPoint;
import static com.torreza.pc_indoormapoverlaylib.Mathe.MapPointFromLatLng;
import static com.torreza.pc_indoormapoverlaylib.Mathe.PrepareMatrix;
import static com.torreza.pc_indoormapoverlaylib.Mathe.Zoom2Scale_;
import static com.torreza.pc_indoormapoverlaylib.Utils.AddEval_;

public final class MapImplGoogle implements IMap {
    private GoogleMap m_googleMap;
    private View m_view;
    private IndoorLatLng m_bufIndoorLatLng = new IndoorLatLng(0);
    private float m_density;
    /**
     * Screen transform built from the camera by getReadyToCalcRect; it stays null until that first
     * call and goes stale when the camera moves, so callers refresh it before culling or
     * measuring.
     */
    private MyMatrix m_preparedMatrix;
    /**
     * Cache
     */
    private PointF m_cachedScreenPos = new PointF();
    /**
     * Scratch square around a shape's projected bounding circle, overwritten on each
     * updateVisibility call.
     */
    private RectF m_cachedScreenRect = new RectF();
    /**
     * Display bounds used for culling; left and top stay 0, and getReadyToCalcRect sets right and
     * bottom to the view size.
     */
    private RectF m_cachedDisplayRect = new RectF(0, 0, 0, 0);

    /**
     * The view supplies the pixel width and height for fitting and culling, and density feeds the
     * zoom and scale conversions.
     */
    public MapImplGoogle(GoogleMap googleMap, View view, float density) {
        m_googleMap = googleMap;
        m_view = view;
        m_density = density;
    }

    @Override
    final public void setCameraPosition(IndoorCameraPosition cp, boolean animated) {
        // Field order matches Google's CameraPosition constructor: target, zoom, tilt, bearing.
        setCP(new CameraPosition(new LatLng(cp.target.latitude, cp.target.longitude),
                cp.zoom, cp.tilt, cp.bearing), animated);
    }

    /**
     * Animated updates go through animateCamera; otherwise moveCamera jumps at once.
     */
    private void setCP(CameraPosition cp, boolean animated) {
        CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
        if (animated) {
            m_googleMap.animateCamera(cu);
        } else {
            m_googleMap.moveCamera(cu);
        }
    }

    @Override
    final public void setVisibleMapRect(MapRect mapRect, boolean animated) {
        final MapPoint center = new MapPoint(0);
        mapRect.getCenter(center);

        final IndoorLatLng latLng = LatLngFromMapPoint(center);

        // The smaller view side over the larger rect side makes the whole rect fit: for a 1080 by
        // 1920 view and a 200 by 100 rect, size is 1080 and scale is 5.4 pixels per map unit.
        final double size = Math.min(m_view.getWidth(), m_view.getHeight());
        final double scale = size / Math.max(mapRect.w, mapRect.h);
        // Half a zoom level is taken off the fitted zoom, which widens the view slightly beyond
        // the rect.
        final float zoom = (float) Mathe.Scale2Zoom_(scale, m_density) - 0.5f;

        // The current bearing is kept while tilt is reset to 0.
        final float bearing = m_googleMap.getCameraPosition().bearing;

        setCP(new CameraPosition(new LatLng(latLng.latitude, latLng.longitude), zoom, 0, bearing),
                animated);
    }

    @Override
    final public IndoorCameraPosition getCameraPosition() {
        final CameraPosition source = m_googleMap.getCameraPosition();
        return new IndoorCameraPosition(
                new IndoorLatLng(source.target.latitude, source.target.longitude),
                source.zoom, source.tilt, source.bearing
        );
    }

    @Override
    final public void setOnCameraIdleListener(final OnCameraIdleListener listener) {
        m_googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                listener.onCameraIdle();
            }
        });
    }

    @Override
    final public void setOnLongPressListener(final OnLongPressListener listener) {
        m_googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                // A new MapPoint is allocated per event, so the listener may keep the point it
                // receives.
                final MapPoint mapPoint = new MapPoint(0);
                MapPointFromLatLng(point.latitude, point.longitude, mapPoint);
                listener.onLongPress(mapPoint);
            }
        });
    }

    @Override
    final public void setOnShortClickListener(final OnShortClickListener listener) {
        m_googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                final MapPoint mapPoint = new MapPoint(0);
                MapPointFromLatLng(point.latitude, point.longitude, mapPoint);
                listener.onShortClick(mapPoint);
            }
        });
    }

    @Override
    final public void setOnChangedUserTrackingModeListener(OnChangedUserTrackingModeListener onChangedUserTrackingModeListener) {

    }

    @Override
    final public void setOnMarkersUpdatedListener(OnMarkersUpdatedListener onMarkersUpdatedListener) {

    }


    @Override
    final public void setCalloutListener(final CalloutListener calloutListener) {
        // Each info-window click is reported as a callout click, with a fresh wrapper around the
        // Google marker.
        m_googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                calloutListener.onCalloutClick(new MarkerGoogleMarker(marker));
            }
        });
    }


    @Override
    final public IArrows addArrows(int zIndex, List<MapPoint> coords) {
        return new ArrowsGoogleArrows();
    }

    @Override
    final public IPolyline addPolyline(IndoorPolylineOptions indoorPolylineOptions,
                                                  List<MapPoint> coords, MapRect bounds,
                                                  int floorLevel) {
        // latLng is reused as the conversion output, so a new Google LatLng is built for each
        // point the list keeps.
        IndoorLatLng latLng = new IndoorLatLng(0);
        List<LatLng> lst = new ArrayList<LatLng>(coords.size());

        for (MapPoint p : coords) {
            Mathe.LatLngFromMapPoint(p, latLng);
            lst.add(new LatLng(latLng.latitude, latLng.longitude));
        }
        PolylineOptions opts = new PolylineOptions();
        // The floor is folded into the z-index: floor 2 with zIndex 5 gives 2005. Higher floors
        // stack above lower ones as long as each per-floor zIndex stays between 0 and 999; for
        // example, floor 1 at 999 gives 1999, which is below floor 2 at 0, which gives 2000.
        opts.zIndex(indoorPolylineOptions.m_zIndex +
                        floorLevel * 1000)
                .color(indoorPolylineOptions.m_color)
                .width(indoorPolylineOptions.m_width);
        if (indoorPolylineOptions.m_pattern != null) {
            // pattern entries alternate: dash, gap, dash, ...
            final List<PatternItem> pi = new ArrayList<PatternItem>();
            // b flips after every entry, so a pattern of 10, 5, 2 becomes Dash(10), Gap(5),
            // Dash(2).
            boolean b = false;
            for (float f : indoorPolylineOptions.m_pattern) {
                if (b) {
                    pi.add(new Gap(f));
                } else {
                    pi.add(new Dash(f));
                }
                b = !b;
            }
            opts.pattern(pi);
        }
        opts.addAll(lst);

        // Without bounds the center stays null and the radius 0, and updateVisibility then shows
        // the line without culling.
        MapPoint mapCenter = null;
        double radius = 0;
        if (bounds != null) {
            mapCenter = new MapPoint(0);
            bounds.getCenter(mapCenter);
            // The radius runs from the center to the rect's corner, so the circle covers the whole
            // rect: a 6 by 8 rect has its center 3 and 4 away from the corner, giving a radius of
            // 5.
            radius = Math.sqrt(Dist2(mapCenter, bounds.x, bounds.y));
        }

        return new PolylineGooglePolyline(m_googleMap.addPolyline(opts), mapCenter, radius);
    }

    @Override
    public final IPolygon addPolygon(IndoorPolygonOptions indoorPolygonOptions, List<MyLineString> polygon) {
        // For an empty ring list nothing is drawn and null is returned.
        final int polygonSize = polygon.size();
        if (polygonSize == 0) {
            return null;
        }

        // Element 0 is the outer ring, and every later element is added as a hole.
        final MyLineString mainPolygon = polygon.get(0);
        final List<MapPoint> mainPolygonMapPoints = mainPolygon.m_points;

        IndoorLatLng latLng = new IndoorLatLng(0);
        List<LatLng> lst = new ArrayList<LatLng>(mainPolygonMapPoints.size());

        for (MapPoint p : mainPolygonMapPoints) {
            Mathe.LatLngFromMapPoint(p, latLng);
            lst.add(new LatLng(latLng.latitude, latLng.longitude));
        }
        PolygonOptions opts = new PolygonOptions();
        // Unlike polylines, polygons get no floor offset on the z-index.
        opts.zIndex(indoorPolygonOptions.m_zIndex)
                .strokeColor(indoorPolygonOptions.m_strokeColor)
                .fillColor(indoorPolygonOptions.m_fillColor)
                .strokeWidth(indoorPolygonOptions.m_strokeWidth);
        opts.addAll(lst);

        for (int g = 1; g < polygonSize; g++) {
            final MyLineString hole = polygon.get(g);
            final List<MapPoint> holeMapPoints = hole.m_points;
            final List<LatLng> holeLatLngs = new ArrayList<LatLng>(holeMapPoints.size());
            for (final MapPoint p : holeMapPoints) {
                Mathe.LatLngFromMapPoint(p, latLng);
                holeLatLngs.add(new LatLng(latLng.latitude, latLng.longitude));
            }
            opts.addHole(holeLatLngs);
        }

        // The culling center and radius come only from the outer ring's bounds.
        MapPoint mapCenter = new MapPoint(0);
        mainPolygon.m_bounds.getCenter(mapCenter);
        double radius = Math.sqrt(Dist2(mapCenter, mainPolygon.m_bounds.x, mainPolygon.m_bounds.y));

        return new PolygonGooglePolygon(m_googleMap.addPolygon(opts), mapCenter, radius);
    }

    @Override
    final public IMarker addMarker(int zIndex,
                                              Location location, Manager.PinInfo pinInfo,
                                              String title, String subtitle, boolean overlap,
                                              float minZoomLevel, float maxZoomLevel,
                                              boolean isMergeable,
                                              int priority) {

        final MarkerOptions opts = new MarkerOptions();

        IndoorLatLng latLng = Mathe.LatLngFromMapPoint(location.m_coord3D.m_coordinate);
        final Bitmap bmp = pinInfo.m_bitmap;
        final int bw = bmp.getWidth();
        final int bh = bmp.getHeight();
        final float bxo = pinInfo.m_xOffset;
        final float byo = pinInfo.m_yOffset;
        // Callout pixel positions become fractions of the bitmap, as infoWindowAnchor expects:
        // calloutX 20 on a 40-pixel-wide bitmap gives 0.5.
        final float calloutOffsetX = pinInfo.m_calloutX / (float) bw;
        final float calloutOffsetY = pinInfo.m_calloutY / (float) bh;

        // A null or empty subtitle becomes a null snippet. The anchor shifts the image by the pin
        // offset: with a width of 40 and an xOffset of 10, u is 0.25, so the location lands 10
        // pixels left of the image center.
        opts.position(new LatLng(latLng.latitude, latLng.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .title(title)
                .snippet((subtitle != null && !subtitle.isEmpty()) ? subtitle : null)
                .anchor((0.5f) - (bxo / bw), (0.5f) - (byo / bh))
                .infoWindowAnchor(calloutOffsetX, calloutOffsetY);

        final com.google.android.gms.maps.model.Marker marker = m_googleMap.addMarker(opts);

        // The tag keeps what getRect needs later: the location, the half width and half height in
        // pixels, and the pin offsets.
        marker.setTag(new IMarker.MyAnnotationObj(location,
                priority,
                minZoomLevel,
                maxZoomLevel,
                overlap,
                bw * 0.5f,
                bh * 0.5f,
                pinInfo.m_xOffset,
                pinInfo.m_yOffset
        ));

        return new MarkerGoogleMarker(marker);
    }


    /**
     * The cast works only for markers created by this class; any other IMarker throws
     * ClassCastException.
     */
    @Override
    final public void selectMarker(IMarker marker) {
        ((MarkerGoogleMarker) marker).m_marker.showInfoWindow();
    }

    @Override
    final public void deselectMarker(IMarker marker) {
        ((MarkerGoogleMarker) marker).m_marker.hideInfoWindow();
    }

    @Override
    final public void setMapBounds(MapRect bounds) {

    }

    /**
     * Projects the marker location through the prepared matrix, then builds a half-size box around
     * it shifted by the pin offsets. For example, a screen position of (100, 200), a 40 by 60
     * bitmap and offsets of (10, 0) give left 90, right 130, top 170 and bottom 230.
     */
    @Override
    final public boolean getRect(final IMarker marker, RectF ret) {

        final IMarker.MyAnnotationObj obj = marker.getAnnotationObject();
        final MapPoint p = obj.m_location.m_coord3D.m_coordinate;
        m_preparedMatrix.transformF(p, m_cachedScreenPos);

        ret.left = m_cachedScreenPos.x - obj.m_width2 + obj.m_offsetX;
        ret.right = m_cachedScreenPos.x + obj.m_width2 + obj.m_offsetX;
        ret.top = m_cachedScreenPos.y - obj.m_height2 + obj.m_offsetY;
        ret.bottom = m_cachedScreenPos.y + obj.m_height2 + obj.m_offsetY;

        int dw = m_view.getWidth();
        int dh = m_view.getHeight();

        // The result is false only when the box lies fully outside the view; a box touching an
        // edge still counts as on screen.
        return !(ret.left > dw || ret.right < 0 || ret.top > dh || ret.bottom < 0);
    }

    @Override
    final public float getZoom() {
        return m_googleMap.getCameraPosition().zoom;
    }

    @Override
    final public void onUserLocation(Location locationCoords, float ownerDebugHeading) {

    }

    @Override
    final public void setUserTrackingMode(int trackingMode) {

    }

    @Override
    final public int getUserTrackingMode() {
        return 0;
    }

    @Override
    final public boolean isOverlayMode() {
        return true;
    }

    @Override
    final public void addEval() {
        // AddEval_ is applied only when the view is a ViewGroup; otherwise the call does nothing.
        if (m_view instanceof ViewGroup) {
            AddEval_((ViewGroup) m_view);
        }
    }

    @Override
    final public void getReadyToCalcRect() {
        // Takes a snapshot of the current camera, so the matrix reflects the camera only at the
        // moment of this call.
        final CameraPosition cp = m_googleMap.getCameraPosition();
        final int dw = m_view.getWidth();
        final int dh = m_view.getHeight();

        final MapPoint mapPoint = new MapPoint(0);
        MapPointFromLatLng(cp.target.latitude, cp.target.longitude, mapPoint);
        // The matrix maps the camera target to the view with a scale taken from zoom and density,
        // and it rotates by the negated bearing in radians.
        m_preparedMatrix = PrepareMatrix(
                dw, dh,
                mapPoint,
                Zoom2Scale_(cp.zoom, m_density), -Math.toRadians(cp.bearing));
        m_cachedDisplayRect.right = dw;
        m_cachedDisplayRect.bottom = dh;
    }

    @Override
    public void updateVisibility(IPolygon polygon, boolean visible) {
        // Hiding takes effect at once. Showing is culled: the bounding circle is projected, and
        // the square around it must overlap the display rect. A center at (-50, 100) with radius
        // 40 gives a right edge of -10, so the polygon stays hidden.
        final PolygonGooglePolygon polygonGooglePolygon = ((PolygonGooglePolygon) polygon);
        if (visible == false) {
            polygonGooglePolygon.m_polygon.setVisible(false);
        } else {
            final int dw = m_view.getWidth();
            final int dh = m_view.getHeight();

            m_preparedMatrix.transformF(polygonGooglePolygon.m_center, m_cachedScreenPos);
            float radius = m_preparedMatrix.transformRadiusF(polygonGooglePolygon.m_radius);

            m_cachedScreenRect.left = m_cachedScreenPos.x - radius;
            m_cachedScreenRect.right = m_cachedScreenPos.x + radius;
            m_cachedScreenRect.top = m_cachedScreenPos.y - radius;
            m_cachedScreenRect.bottom = m_cachedScreenPos.y + radius;

            boolean v = RectF.intersects(m_cachedScreenRect, m_cachedDisplayRect);
            polygonGooglePolygon.m_polygon.setVisible(v);
        }
    }

    @Override
    public void updateVisibility(IPolyline polyline, boolean visible) {
        final PolylineGooglePolyline polylineGooglePolyline = ((PolylineGooglePolyline) polyline);
        if (visible == false) {
            polylineGooglePolyline.m_polyline.setVisible(false);
        } else {
            // Polylines added without bounds have no center, so they are shown without any screen
            // test.
            if (polylineGooglePolyline.m_center == null) {
                polylineGooglePolyline.m_polyline.setVisible(true);
                return;
            }
            final int dw = m_view.getWidth();
            final int dh = m_view.getHeight();

            // The same culling as for polygons: the bounding circle goes to screen space, and its
            // square is tested against the display rect.
            m_preparedMatrix.transformF(polylineGooglePolyline.m_center, m_cachedScreenPos);
            float radius = m_preparedMatrix.transformRadiusF(polylineGooglePolyline.m_radius);

            m_cachedScreenRect.left = m_cachedScreenPos.x - radius;
            m_cachedScreenRect.right = m_cachedScreenPos.x + radius;
            m_cachedScreenRect.top = m_cachedScreenPos.y - radius;
            m_cachedScreenRect.bottom = m_cachedScreenPos.y + radius;

            boolean v = RectF.intersects(m_cachedScreenRect, m_cachedDisplayRect);
            polylineGooglePolyline.m_polyline.setVisible(v);
        }
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // The SecurityException that Google Maps throws when location permission is missing is
        // caught, so the call then has no effect and no error reaches the caller.
        try {
            m_googleMap.setMyLocationEnabled(enabled);
        } catch (SecurityException e) {

        }
    }
}
