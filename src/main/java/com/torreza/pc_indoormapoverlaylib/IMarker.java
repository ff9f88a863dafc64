package com.torreza.pc_indoormapoverlaylib;

import java.util.Comparator;

/**
 * A marker (icon, label or pin) on the map
 */
public abstract class IMarker
{
    public abstract void remove();

    public abstract MyAnnotationObj getAnnotationObject();

    public abstract void setVisible(boolean visible);

    public abstract void getLatLng(Mathe.IndoorLatLng latlng);

    public abstract int getZ();

    public abstract void setPosition(Mathe.MapPoint mapPoint);

    /**
     * Orders markers by ascending z: a marker later in the list wins over those it overlaps
     */
    public static final Comparator<IMarker> IMarkerComparator = new Comparator<IMarker>() {
        @Override
        public int compare(IMarker lhs, IMarker rhs) {
            return Integer.compare(lhs.getZ(), rhs.getZ());
        }
    };

    /**
     * What the manager knows of a marker: where, what it is (none, icon or label), when it shows, its size
     */
    public static class MyAnnotationObj
    {
        public Manager.Location m_location;
        public int m_type;
        public float m_minZoomLevel;
        public float m_maxZoomLevel;
        public boolean m_isAlwaysVisible;
        public float m_width2;
        public float m_height2;
        public float m_offsetX;
        public float m_offsetY;

        public MyAnnotationObj(Manager.Location location, int type, float minZoomLevel, float maxZoomLevel,
                               boolean isAlwaysVisible, float width2, float height2, float offsetX, float offsetY)
        {
            m_location = location;
            m_type = type;
            m_minZoomLevel = minZoomLevel;
            m_maxZoomLevel = maxZoomLevel;
            m_isAlwaysVisible = isAlwaysVisible;
            m_width2 = width2;
            m_height2 = height2;
            m_offsetX = offsetX;
            m_offsetY = offsetY;
        }
    }
}
