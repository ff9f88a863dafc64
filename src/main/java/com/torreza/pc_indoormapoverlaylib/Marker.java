/*
 * A marker that IndoorMap draws, ordered by the z-index given to MyZOrdered. It keeps an
 * annotation object built from a new Location, the half bitmap size and the pin offsets, along
 * with its title, subtitle and pin info. remove, setVisible and setPosition each forward to the
 * owning IndoorMap.
 */
package com.torreza.pc_indoormapoverlaylib;

import com.torreza.pc_indoormapoverlaylib.Manager.Location;
import com.torreza.pc_indoormapoverlaylib.Manager.PinInfo;
import com.torreza.pc_indoormapoverlaylib.Mathe.MapPoint;

public class Marker extends MyZOrdered {
    private IndoorMap m_mapView;
    IMarker.MyAnnotationObj m_annotationObject;
    String m_title;

    PinInfo m_pinInfo;
    String m_subtitle;

    Marker(IndoorMap mapView, int zIndex,
           Location location, PinInfo calloutViewInfo, String title, String subtitle,
           boolean overlap,
           float minZoomLevel, float maxZoomLevel,
           int priority
    ) {
        super(zIndex);
        m_mapView = mapView;

        final Location newLocation = new Location(location);
        // The half width and half height come from the pin bitmap in pixels, and the offsets come
        // from the pin info.
        m_annotationObject = new IMarker.MyAnnotationObj(
                newLocation,
                priority,
                minZoomLevel,
                maxZoomLevel,
                overlap, ((float) calloutViewInfo.m_bitmap.getWidth()) * 0.5f,
                ((float) calloutViewInfo.m_bitmap.getHeight()) * 0.5f,
                calloutViewInfo.m_xOffset,
                calloutViewInfo.m_yOffset
        );
        m_pinInfo = calloutViewInfo;
        m_title = title;
        m_subtitle = subtitle;
    }

    public final void remove() {
        m_mapView.removeAnnotation(this);
    }

    public final void setVisible(boolean visible) {
        m_mapView.setMarkerVisible(this, visible);
    }

    /**
     * Overwrites the stored coordinate in place, then asks the map to redraw annotations so the
     * move shows.
     */
    public final void setPosition(MapPoint mapPoint) {
        m_annotationObject.m_location.m_coord3D.m_coordinate.set(mapPoint);
        m_mapView.redrawAnnotations();
    }
}
