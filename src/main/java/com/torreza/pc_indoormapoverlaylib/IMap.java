package com.torreza.pc_indoormapoverlaylib;

import android.graphics.RectF;

import com.torreza.pc_indoormapoverlaylib.Mathe.MapPoint;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapRect;
import com.torreza.pc_indoormapoverlaylib.Utils.MyLineString;

import java.util.List;

/**
 * The map the manager draws on: a Google map (MapImplGoogle) or the library's own IndoorMap (MapImplIndoor)
 */
public interface IMap
{
    interface CalloutListener {
        void onCalloutClick(IMarker marker);
    }

    interface OnCameraIdleListener {
        void onCameraIdle();

        void onAnnotationsRedrawn();
    }

    interface OnMarkersUpdatedListener {
        void onMarkersUpdated();
    }

    interface OnShortClickListener {
        void onShortClick(MapPoint point);
    }

    interface OnLongPressListener {
        void onLongPress(MapPoint point);
    }

    interface OnChangedUserTrackingModeListener {
        void onChangedUserTrackingMode(int mode);
    }

    void setCameraPosition(IndoorCameraPosition cp, boolean animated);

    void setVisibleMapRect(MapRect mapRect, boolean animated);

    IndoorCameraPosition getCameraPosition();

    void setCalloutListener(CalloutListener calloutListener);

    void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener);

    void setOnMarkersUpdatedListener(OnMarkersUpdatedListener onMarkersUpdatedListener);

    void setOnShortClickListener(OnShortClickListener onShortClickListener);

    void setOnLongPressListener(OnLongPressListener onLongPressListener);

    void setOnChangedUserTrackingModeListener(OnChangedUserTrackingModeListener onChangedUserTrackingModeListener);

    void setUserTrackingMode(int mode);

    int getUserTrackingMode();

    IArrows addArrows(int zIndex, List<MapPoint> coords);

    IPolyline addPolyline(IndoorPolylineOptions indoorPolylineOptions, List<MapPoint> coords, MapRect bounds, int floorLevel);

    IPolygon addPolygon(IndoorPolygonOptions indoorPolygonOptions, List<MyLineString> polygon);

    IMarker addMarker(int zIndex, Manager.Location location, Manager.PinInfo pinInfo, String title, String subtitle,
                      boolean overlap, float minZoomLevel, float maxZoomLevel, boolean isMergeable, int priority);

    void selectMarker(IMarker marker);

    void deselectMarker(IMarker marker);

    void setMapBounds(MapRect bounds);

    float getZoom();

    void onUserLocation(Manager.Location locationCoords, float ownerDebugHeading);

    void addEval();

    void updateVisibility(IPolygon polygon, boolean visible);

    void updateVisibility(IPolyline polyline, boolean visible);

    void getReadyToCalcRect();

    boolean getRect(IMarker marker, RectF ret);

    boolean isOverlayMode();

    void setMyLocationEnabled(boolean enabled);
}
