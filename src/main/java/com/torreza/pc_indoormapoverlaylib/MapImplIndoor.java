/*
 * Implements IMap by forwarding calls to an IndoorMap. Its results, Polyline, Polygon, Marker and
 * arrows, are wrapped in handle classes, and the handles passed back in are unwrapped by cast when
 * selecting, deselecting, measuring or changing visibility. Visibility is passed straight through
 * with no screen culling, and getRect asks IndoorMap directly, so getReadyToCalcRect prepares
 * nothing here. isOverlayMode reports false, in contrast to the Google backend.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.RectF;

import com.torreza.pc_indoormapoverlaylib.Manager.Location;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapPoint;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapRect;
import com.torreza.pc_indoormapoverlaylib.Utils.MyLineString;

import java.util.List;

import junit.framework.Assert;

public final class MapImplIndoor implements IMap {
    private IndoorMap m_map;

    public MapImplIndoor(IndoorMap map) {
        m_map = map;
    }

    @Override
    final public void setCameraPosition(IndoorCameraPosition cp, boolean animated) {
        m_map.setCameraPosition(cp, animated);
    }

    @Override
    final public void setVisibleMapRect(MapRect mapRect, boolean animated) {
        m_map.setVisibleMapRect(mapRect, animated);
    }

    @Override
    final public IndoorCameraPosition getCameraPosition() {
        return m_map.getCameraPosition();
    }

    @Override
    final public void setCalloutListener(CalloutListener calloutListener) {
        m_map.setCalloutListener(calloutListener);
    }

    @Override
    final public void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) {
        m_map.setOnCameraIdleListener(onCameraIdleListener);
    }

    @Override
    final public void setOnMarkersUpdatedListener(OnMarkersUpdatedListener onMarkersUpdatedListener) {
        m_map.setOnMarkersUpdatedListener(onMarkersUpdatedListener);
    }

    @Override
    final public void setOnShortClickListener(OnShortClickListener onShortClickListener) {
        m_map.setOnShortClickListener(onShortClickListener);
    }

    @Override
    final public void setOnLongPressListener(OnLongPressListener onLongPressListener) {
        m_map.setOnLongPressListener(onLongPressListener);
    }

    @Override
    final public void setOnChangedUserTrackingModeListener(OnChangedUserTrackingModeListener onChangedUserTrackingModeListener) {
        m_map.setOnChangedUserTrackingModeListener(onChangedUserTrackingModeListener);
    }

    @Override
    final public void setUserTrackingMode(int mode) {
        m_map.setUserTrackingMode(mode);
    }

    @Override
    final public int getUserTrackingMode() {
        return m_map.getUserTrackingMode();
    }

    @Override
    final public IArrows addArrows(int zIndex, List<MapPoint> coords) {
        // The arrows IndoorMap creates are wrapped so that callers see only IArrows.
        return new ArrowsMyArrows(m_map.addArrows(zIndex, coords));
    }


    @Override
    final public IPolyline addPolyline(IndoorPolylineOptions indoorPolylineOptions, List<MapPoint> coords, MapRect bounds, int floorLevel) {
        // floorLevel is forwarded to IndoorMap, which receives the options, the points and the
        // floor.
        final Polyline polyline = m_map.addPolyline(indoorPolylineOptions, coords, floorLevel);
        return new PolylineMyPolyline(polyline);
    }

    @Override
    final public IPolygon addPolygon(IndoorPolygonOptions indoorPolygonOptions, List<MyLineString> polygon) {
        // The third argument is fixed at 0, whereas addPolyline forwards its floorLevel.
        final Polygon polygon1 = m_map.addPolygon(indoorPolygonOptions, polygon, 0);
        return new PolygonMyPolygon(polygon1);
    }

    @Override
    final public IMarker addMarker(int zIndex, Location location, Manager.PinInfo pinInfo, String title, String subtitle, boolean overlap, float minZoomLevel, float maxZoomLevel, boolean isMergeable, int priority) {
        // Every argument goes to IndoorMap unchanged, and the Marker it returns is wrapped as an
        // IMarker.
        final Marker annotation = m_map.addMarker(zIndex, location, pinInfo, title, subtitle, overlap, minZoomLevel, maxZoomLevel, isMergeable, priority);
        return new MarkerMyMarker(annotation);
    }

    @Override
    final public void selectMarker(IMarker marker) {
        // The cast accepts only markers created by this backend; any other IMarker throws
        // ClassCastException.
        final MarkerMyMarker annotation = (MarkerMyMarker) marker;
        m_map.selectAnnotation(annotation.m_marker);
    }

    @Override
    final public void deselectMarker(IMarker marker) {
        // Same cast rule as selectMarker; the unwrapped Marker is handed to IndoorMap.
        final MarkerMyMarker annotation = (MarkerMyMarker) marker;
        m_map.deselectAnnotation(annotation.m_marker);
    }

    @Override
    final public void setMapBounds(MapRect bounds) {
        m_map.setMapBounds(bounds);
    }

    @Override
    final public float getZoom() {
        return m_map.getZoom();
    }

    @Override
    final public void onUserLocation(Location locationCoords, float ownerDebugHeading) {
        m_map.onUserLocation(locationCoords, ownerDebugHeading);
    }

    @Override
    final public void addEval() {
        m_map.addEval();
    }

    /**
     * The visible flag is applied unchanged, with no screen-bounds check.
     */
    @Override
    public void updateVisibility(IPolygon polygon, boolean visible) {
        ((PolygonMyPolygon) polygon).m_polygon.setVisible(visible);
    }

    @Override
    public void updateVisibility(IPolyline polyline, boolean visible) {
        ((PolylineMyPolyline) polyline).m_polyline.setVisible(visible);
    }

    @Override
    final public void getReadyToCalcRect() {

    }

    @Override
    final public boolean getRect(final IMarker annotation, RectF ret) {
        // A marker of another backend fails here with junit's AssertionFailedError before the cast
        // is reached.
        Assert.assertTrue(annotation instanceof MarkerMyMarker);
        MarkerMyMarker myanntation = (MarkerMyMarker) annotation;
        // IndoorMap fills ret, and its return value is passed back unchanged.
        return m_map.getRect(myanntation.m_marker, ret);
    }

    @Override
    final public boolean isOverlayMode() {
        // Reports false, whereas the Google backend reports true.
        return false;
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {

    }

}
