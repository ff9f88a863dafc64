/*
 * Loads an indoor map from a folder of GeoJSON or binary layer files in a background task, then
 * turns each feature into a MyFeatureObject whose position in m_featureObjects is its feature
 * index, grouped per floor ordinal. showOrdinal picks one ordinal and draws its polygons,
 * polylines, icon markers and label markers on the IMap, together with caller-created marks and
 * routes. Camera and marker events from the IMap feed back into zoom-based visibility filtering
 * and marker de-overlapping. Routes are computed off the UI thread by combining the indoor
 * Navigation with GoogleNavigation, and search matches feature names and category keywords.
 * initializeAsync must finish before the ordinal, search and route methods are used, because they
 * all read the per-feature tables it builds.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager
{
    /**
     * Marker kind tags stored in each marker's annotation object; getMarker and setZoomLevels
     * compare against them, and mark pins use s_thisIsNone so setZoomLevels skips them.
     */
    static final int s_thisIsNone = 0;
    static final int s_thisIsIcon = 1;
    static final int s_thisIsLabel = 2;

    /**
     * Sentinel ordinal meaning no floor is shown; initialize resets m_ordinal to it, and
     * showOrdinal with this value only tears down what is drawn.
     */
    public static final int kPC_IndoorMapInvalidLevel = -100000;
    /**
     * Marks whose zOrder is at or above this value are added with the flag argument of addMarker
     * set to true; the user-location mark is created with exactly this zOrder.
     */
    public static final int kIgnoreIntersectionsZIndex = 1000;

    /**
     * Created lazily by showOrdinal on the first valid ordinal and emptied on each ordinal change;
     * each entry keeps the zoom range in which its shape is visible.
     */
    private List<PolygonNZ> m_onMapPolygons;
    private List<PolylineNZ> m_onMapPolylines;
    /**
     * Icon, label and mark pins currently on the map; stays null until a valid ordinal has been
     * shown.
     */
    private List<IMarker> m_markers;
    /**
     * Cleared by the map's markers-updated event so the next visibility pass re-sorts m_markers
     * before comparing neighbours.
     */
    private boolean m_sortedMarkers = true;

    /**
     * Title of a feature mapped to every feature index carrying it; filled by proceedFeatures and
     * read by search.
     */
    private Map<String, List<Integer> > m_featureNames = new HashMap<>();

    /**
     * Marks and routes keyed by caller-chosen ids; their entries survive ordinal changes and are
     * redrawn by showOrdinal for the new floor.
     */
    private Map<String, MarkObject> m_marks = new HashMap<>();

    private Map<String, RouteObject> m_routes = new HashMap<>();

    private Navigation m_navigation;

    /**
     * List position equals the feature's m_index, so every index stored in the maps below refers
     * into this list.
     */
    private ArrayList<MyFeatureObject> m_featureObjects;
    /**
     * Route point id mapped to the features linked to it, built through MakeLink_ and
     * MySuiteObj.apply.
     */
    private Map<Integer, List<MyFeatureObject> > m_featuresAtRoutePoints;
    /**
     * Per ordinal, feature indices kept sorted by descending zIndex; m_zoneIdsForOrdinals holds
     * only those from the Zones layer, in load order.
     */
    private SparseArray<List<Integer> > m_featureIdsForOrdinals;
    private SparseArray<List<Integer> > m_zoneIdsForOrdinals;
    private List<MyCategoryKeywords> m_categoryKeywords;
    private int m_ordinal = kPC_IndoorMapInvalidLevel;
    /**
     * Passed to the Navigation constructor each time loadNav runs.
     */
    private int m_navIndex;
    private GoogleNavigation m_googleNavigation;
    /**
     * True while a CalcRouteTask is running; blocks calcRoute and setNavIndex until its
     * onPostExecute.
     */
    private boolean m_hasTask;
    private MyGeometry            m_venueGeometry;
    private Location              m_venuePOI;
    private Map<String, String[]> m_titleFieldsForMapLayer;
    private AbstractFolder        m_folder;
    private IMap                  m_map;
    public Delegate               m_delegate;
    private Location              m_userLocation;
    private IMap.OnChangedUserTrackingModeListener m_userOnChangedUserTrackingModeListener;

    /**
     * Key in m_marks under which setUserLocation keeps the user's position mark.
     */
    private final static String s_userLocationId = "__pc_user_location_";

    /**
     * Asks the delegate for an instruction for a route point: the features linked to that point
     * are wrapped as FeatureParams, and a null list is passed when none are linked. Requires
     * m_delegate to be set.
     */
    String instructionForOrdinalAndWaypoint (int ordinal, int index)
    {
        List<MyFeatureObject> features = m_featuresAtRoutePoints.get (index);
        if (features == null) return m_delegate.getInstruction (null, ordinal);
        List<Manager.FeatureParams> params = new ArrayList<>(features.size());
        for (MyFeatureObject feature: features) {
            params.add (new Manager.FeatureParams(feature.m_mapLayer, feature.m_theProps));
        }
        return m_delegate.getInstruction (params, ordinal);
    }

    /**
     * Same as instructionForOrdinalAndWaypoint but for one feature index; an index outside the
     * list, such as s_goOutdoorMarker, makes the delegate receive null params.
     */
    String instructionForOrdinalAndFeatureIndex (int ordinal, int index)
    {
        final List<Manager.FeatureParams> params;
        final int size = m_featureObjects.size();
        if (index >= 0 && index < size) {
            final MyFeatureObject feature = m_featureObjects.get(index);
            params = Arrays.asList (new Manager.FeatureParams (feature.m_mapLayer, feature.m_theProps));
        } else {
            params = null;
        }
        return m_delegate.getInstruction (params, ordinal);
    }

    /**
     * Stores the set on the feature, even when null, then appends the feature to the list of every
     * route point id in the set, creating that list on first use.
     */
    private static void MakeLink_ (MyFeatureObject feature,
                                   Set<Integer> set,
                                   Map<Integer, List<MyFeatureObject> > featuresAtRoutePoints)
    {
        feature.m_routePointsSet = set;

        if (set == null) return;

        for (Integer i: set) {
            final List<MyFeatureObject> f = featuresAtRoutePoints.get(i);
            if (f != null) {
                f.add (feature);
            } else {
                // Wrapped in a new ArrayList because Arrays.asList is fixed-size and later f.add
                // calls would fail on it.
                final List<MyFeatureObject> list = new ArrayList<>(Arrays.asList (feature));
                featuresAtRoutePoints.put (i, list);
            }
        }
    }

    /**
     * Splits a 3D path into runs of consecutive points lying on the given ordinal. For example,
     * points on ordinals 1,1,2,1 with ordinal 1 give two runs, [p0,p1] and [p3]; a point on
     * another ordinal closes the current run.
     */
    private static List<List<Mathe.MapPoint>> GetPathFor (List<Coordinate3D>lines, int ordinal)
    {
        List<List<Mathe.MapPoint>> rc = new ArrayList<>();
        List<Mathe.MapPoint> current = null;
        for (Coordinate3D line: lines) {
            final boolean thisOrdinal = (line.m_ordinal == ordinal);
            if (!thisOrdinal) {
                current = null;
                continue;
            }
            if (current == null) {
                current = new ArrayList<>();
                rc.add (current);
            }
            current.add (line.m_coordinate);
        }
        return rc;
    }

    /**
     * Wires the map's callbacks to this manager; the tracking-mode callback is forwarded to the
     * listener set through setOnChangedUserTrackingModeListener.
     */
    public Manager (IMap map)
    {
        m_map = map;

        m_map.setOnChangedUserTrackingModeListener (new IMap.OnChangedUserTrackingModeListener() {
            @Override
            public void onChangedUserTrackingMode (int mode)
            {
                // When tracking is switched on, the floor follows the user; false keeps
                // showOrdinal from resetting tracking mode to 0 right after it was enabled.
                if (m_userLocation != null && mode != 0) {
                    showOrdinal (m_userLocation.m_coord3D.m_ordinal, false);
                }
                if (m_userOnChangedUserTrackingModeListener != null) {
                    m_userOnChangedUserTrackingModeListener.onChangedUserTrackingMode (mode);
                }
            }
        });
        m_map.setOnMarkersUpdatedListener (new IMap.OnMarkersUpdatedListener() {
            @Override
            public void onMarkersUpdated ()
            {
                m_sortedMarkers = false;
            }
        });
        m_map.setOnCameraIdleListener (new IMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle ()
            {
                // getReadyToCalcRect precedes the visibility passes, which query marker
                // rectangles. Marker de-overlapping runs here only in overlay mode, while shapes
                // are filtered by zoom every time.
                m_map.getReadyToCalcRect();
                final float zoom = m_map.getZoom ();

                if (m_map.isOverlayMode()) {
                    updateAnnotationsVisibility (zoom);
                }
                updatePolygonsVisibility (zoom);
                updatePolylinesVisibility (zoom);
            }

            @Override
            public void onAnnotationsRedrawn ()
            {
                m_map.getReadyToCalcRect ();
                final float zoom = m_map.getZoom();
                updateAnnotationsVisibility (zoom);
            }
        });
        m_map.setOnLongPressListener (new IMap.OnLongPressListener() {
            @Override
            public void onLongPress (Mathe.MapPoint point)
            {
                if (m_delegate != null) {
                    // The current zoom is passed as the level-of-detail level; with no selectable
                    // feature under the point the index is -1 and the Location keeps the pressed
                    // coordinate.
                    final int index = featureAt(point, m_ordinal, m_map.getZoom());
                    final int ordinal = m_ordinal;
                    final Coordinate3D coord3d = new Coordinate3D(point, ordinal);
                    m_delegate.onLongPress (new Manager.Location (Manager.this, index, coord3d, null, null));
                }
            }
        });
        m_map.setOnShortClickListener (new IMap.OnShortClickListener() {
            @Override
            public void onShortClick (Mathe.MapPoint point)
            {
                if (m_delegate != null) {
                    m_delegate.onShortClick (point);
                }
            }
        });
    }

    public final int getOrdinal ()
    {
        return m_ordinal;
    }

    /**
     * Linear scan of the markers drawn for the current ordinal; returns null when no icon or label
     * of that kind exists for the feature.
     */
    public IMarker getMarker (int featureIndex, boolean isIcon)
    {
        final int type = (isIcon ? s_thisIsIcon : s_thisIsLabel);
        for (IMarker marker: m_markers) {
            final IMarker.MyAnnotationObj obj = marker.getAnnotationObject();
            if (obj.m_location.m_featureIndex == featureIndex && obj.m_type == type) {
                return marker;
            }
        }
        return null;
    }

    private void ensureMarkersSorted ()
    {
        if (!m_sortedMarkers) {
            Collections.sort (m_markers, IMarker.IMarkerComparator);
            m_sortedMarkers = true;
        }
    }

    /**
     * Pseudo feature index given to the indoor end point of an inside-to-outside route, so its
     * title reads as leaving the building.
     */
    private final static int s_goOutdoorMarker = -22;

    /**
     * Fills ab[0] with the title and ab[1] with the subtitle, so ab needs at least two slots. A
     * real feature takes both from the props fields configured for its layer, and any other index
     * becomes a dropped pin.
     */
    private void getTitleForFeatureIndex (int featureIndex, String[] ab)
    {
        if (featureIndex == s_goOutdoorMarker) {
            ab[0] = "leave the building";
            ab[1] = null;
        } else if (featureIndex < m_featureObjects.size() && featureIndex >= 0) {
            final MyFeatureObject feature = m_featureObjects.get(featureIndex);
            final String[] titles = m_titleFieldsForMapLayer.get(feature.m_mapLayer);
            final Map<String, String> props = feature.m_theProps;
            ab[0] = GetT_(props, titles, 0);
            ab[1] = GetT_(props, titles, 1);
        } else {
            ab[0] = "Dropped pin";
            ab[1] = null;
        }
    }

    /**
     * A place name set on the location wins over anything derived from its feature index.
     */
    public void getTitleForLocation (Location location, String[] ab)
    {
        if (location.m_placeName != null) {
            ab[0] = location.m_placeName;
            ab[1] = null;
        } else {
            getTitleForFeatureIndex (location.m_featureIndex, ab);
        }
    }

    /**
     * Adds to rc each zone on the coordinate's ordinal whose geometry at the given level contains
     * the point; level -1 selects the base geometry.
     */
    private void zonesAt (Coordinate3D coordinate3d, List<Integer> rc, float level)
    {
        final List<Integer> fids = m_zoneIdsForOrdinals.get(coordinate3d.m_ordinal);
        if (fids == null) return;
        for (Integer i: fids) {
            final MyFeatureObject feature = m_featureObjects.get(i);
            final MyGeometry geometry = feature.getGeometry(level);
            if (geometry.contains(coordinate3d.m_coordinate)) {
                rc.add(i);
            }
        }
    }

    // if result is -1, than not found
    public int featuresAt (Mathe.MapPoint point, int ordinal, boolean selectableOnly, List<Integer> rc, float level)
    {
        final List<Integer> fids = m_featureIdsForOrdinals.get(ordinal);
        if (fids == null) return -1;
        for (Integer i: fids) {
            final MyFeatureObject feature = m_featureObjects.get(i);
            if (selectableOnly && !feature.m_selectable) continue;
            final MyGeometry geometry = feature.getGeometry(level);
            if (geometry.contains(point)) {
                if (rc != null) {
                    rc.add(i);
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    public int featureAt (Mathe.MapPoint point, int ordinal, float level)
    {
        return featuresAt (point, ordinal, true, null, level);
    }

    /**
     * Empty rectangle when no venue geometry was loaded.
     */
    public final Mathe.MapRect getMapBounds ()
    {
        if (m_venueGeometry == null) return new Mathe.MapRect();
        else return m_venueGeometry.bounds();
    }

    /**
     * Splits at the last dot: "Units.geojson" gives ["Units", "geojson"], "a.b.c" gives ["a.b",
     * "c"], and a name with no dot gets an empty extension.
     */
    private static String[] SplitFilename_ (String filename)
    {
        String[] rc = new String[2];
        final int pos = filename.lastIndexOf('.');
        if (pos < 0) {
            rc[0] = filename;
            rc[1] = "";
        } else {
            rc[0] = filename.substring (0, pos);
            rc[1] = filename.substring (pos + 1);
        }
        return rc;
    }

    /**
     * Reads the bytes the stream reports as available, closes it and parses them as UTF-8 JSON; a
     * null stream or a read or parse error, which is logged, yields null.
     */
    private static JSONObject LoadDictionary_ (InputStream inputStream)
    {
        if (inputStream != null) {
            try {
                final int length = inputStream.available();
                byte[] buf = new byte[length];
                //noinspection ResultOfMethodCallIgnored
                inputStream.read (buf);
                inputStream.close();
                return new JSONObject (new String(buf, "UTF-8"));
            } catch (JSONException e) {
                Utils.Log ("Load dictionary JSON: " + e.toString());
            } catch (IOException e) {
                Utils.Log ("Load dictionary: " + e.toString());
            }
        }
        return null;
    }

    private static JSONArray LoadArray_ (InputStream inputStream)
    {
        if (inputStream != null) {
            try {
                final int length = inputStream.available();
                byte[] buf = new byte[length];
                //noinspection ResultOfMethodCallIgnored
                inputStream.read (buf);
                inputStream.close();
                return new JSONArray (new String(buf, "UTF-8"));
            } catch (JSONException e) {
                Utils.Log ("Load dictionary JSON: " + e.toString());
            } catch (IOException e) {
                Utils.Log ("Load dictionary: " + e.toString());
            }
        }
        return null;
    }

    private static JSONObject LoadDictionary_ (AbstractFile file)
    {
        return LoadDictionary_ (file.getInputStream ());
    }

    private static JSONArray LoadArray_ (AbstractFile file)
    {
        return LoadArray_ (file.getInputStream ());
    }

    /**
     * Returns the "features" array of a GeoJSON FeatureCollection file, or null if the file fails
     * to load or has no such array.
     */
    static JSONArray LoadLayer_ (AbstractFile file)
    {
        final JSONObject layer = LoadDictionary_ (file);
        if (layer == null)
            return null;

        return layer.optJSONArray("features");
    }

    /**
     * Writes the center of the base geometry's bounds and the feature's ordinal into rc; bounds
     * from (0,0) to (10,4) give (5,2). The index must be a valid feature index.
     */
    public void getFeatureCoordinate3D (int featureIndex, Coordinate3D rc)
    {
        final MyFeatureObject feature = m_featureObjects.get (featureIndex);
        final Mathe.MapPoint center = new Mathe.MapPoint (0);
        feature.getGeometry (-1).m_bounds.getCenter (center);
        rc.set (center, feature.m_ordinal);
    }

    /**
     * Ordinals that have at least one feature, sorted ascending; null before initialization has
     * built the table.
     */
    public List<Integer> getLevelOrdinals ()
    {
        if (m_featureIdsForOrdinals == null) return null;
        final int size = m_featureIdsForOrdinals.size();
        List<Integer> rc = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            rc.add (m_featureIdsForOrdinals.keyAt (i));
        }
        Collections.sort (rc);
        return rc;
    }

    /**
     * A gjbin file whose leading int differs from this contributes no features.
     */
    private static final int s_binVersion = 1;

    /**
     * Drawn polyline or polygon with the zoom range [m_zFrom, m_zTo) in which it is shown.
     */
    static class PolylineNZ
    {
        IPolyline m_polyline;
        float     m_zFrom;
        float     m_zTo;

        PolylineNZ (IPolyline polyline, float zFrom, float zTo)
        {
            m_polyline = polyline;
            m_zFrom = zFrom;
            m_zTo = zTo;
        }
    }

    static class PolygonNZ
    {
        IPolygon  m_polygon;
        float     m_zFrom;
        float     m_zTo;

        PolygonNZ (IPolygon polygon, float zFrom, float zTo)
        {
            m_polygon = polygon;
            m_zFrom = zFrom;
            m_zTo = zTo;
        }
    }

    /**
     * Draws one polygon with delegate-supplied options; a delegate returning null suppresses it,
     * and with no delegate a transparent fill with a black 2-pixel stroke is used. The feature's
     * zIndex replaces the options' own, and the shape is recorded with its zoom range for
     * updatePolygonsVisibility.
     */
    private void renderPolygon (MyPolygon p, String mapLayer, Map<String, String> theProps, int zIndex,
                                float zFrom, float zTo)
    {
        final IndoorPolygonOptions polygonOptions;
        if (m_delegate != null) {
            polygonOptions = m_delegate.getPolygonOptions(mapLayer, theProps);
            if (polygonOptions == null) return;
        } else {
            polygonOptions = new IndoorPolygonOptions()
                    .zIndex(0)
                    .fillColor(0x0)
                    .strokeColor(0xFF000000)
                    .strokeWidth(2.0f);
        }

        polygonOptions.zIndex(zIndex);

        Assert.assertTrue(p.m_rings.size() > 0);

        final IPolygon polygon = m_map.addPolygon (polygonOptions, p.m_rings);
        m_onMapPolygons.add (new PolygonNZ(polygon, zFrom, zTo));
    }

    /**
     * Draws an outline of the feature at the given level and returns the shapes so the caller can
     * remove them. Indices past the end and point geometries give null.
     */
    private IPolygon[] selectFeatureIndex (int featureIndex, int color, float width, int zOrder, float level)
    {
        if (featureIndex >= m_featureObjects.size()) return null;
        final MyFeatureObject feature = m_featureObjects.get(featureIndex);
        Assert.assertTrue(feature != null);

        final MyGeometry geometry = feature.getGeometry(level);

        return geometry.renderSelection (this, color, width, zOrder);
    }

    public final Map<String, List<Integer>> getFeatureNames ()
    {
        return m_featureNames;
    }

    /**
     * Negative indices, such as dropped pins, give null props.
     */
    public final Map<String, String> propsForFeature (int featureIndex)
    {
        if (featureIndex < 0) return null;
        return m_featureObjects.get(featureIndex).m_theProps;
    }

    public final String mapLayerForFeature (int featureIndex)
    {
        final MyFeatureObject feature = m_featureObjects.get(featureIndex);
        return feature == null ? null : feature.m_mapLayer;
    }

    /**
     * Shape of one feature at one level of detail; buildBounds must run before bounds() is read,
     * which CreateMyGeometry and ReadMyGeometry ensure.
     */
    private abstract static class MyGeometry
    {
        private Mathe.MapRect m_bounds;

        abstract void render (String mapLayer, Map<String, String> theProps, Manager manager, int zIndex, float zFrom, float zTo);
        abstract IPolygon[] renderSelection (Manager manager, int color, float width, int zOrder);
        abstract void buildBoundsImpl (Mathe.MapRect rect);
        abstract boolean contains (Mathe.MapPoint point);

        final void buildBounds ()
        {
            m_bounds = new Mathe.MapRect();
            buildBoundsImpl (m_bounds);
        }

        final Mathe.MapRect bounds ()
        {
            return m_bounds;
        }
    }

    /**
     * Points draw nothing, cannot be outlined and never match hit tests; they only supply bounds,
     * and so a marker position.
     */
    private static class MyGeometryPoint extends MyGeometry
    {
        Mathe.MapPoint m_point;

        MyGeometryPoint (DataInputStream in)
                throws IOException
        {
            m_point = new Mathe.MapPoint(0);
            Utils.ReadCoord (in, m_point);
        }

        MyGeometryPoint (JSONArray array)
        {
            m_point = new Mathe.MapPoint (0);
            Utils.ReadCoord (array, m_point);
        }

        @Override
        void render (String mapLayer, Map<String, String> theProps, Manager manager, int zIndex, float zFrom, float zTo)
        {
        }

        @Override
        IPolygon[] renderSelection (Manager manager, int color, float width, int zOrder)
        {
            return null;
        }

        @Override
        void buildBoundsImpl (Mathe.MapRect rect)
        {
            rect.include (m_point);
        }

        @Override
        boolean contains (Mathe.MapPoint point)
        {
            return false;
        }
    }

    private static class MyMultiLineString
    {
        public List<Utils.MyLineString> m_lineStrings;

        void buildBounds (Mathe.MapRect rect)
        {
            for (Utils.MyLineString lineString: m_lineStrings) {
                lineString.buildBounds(rect);
            }
        }
    }

    private static class MyGeometryMultiLineString extends MyGeometry
    {
        MyMultiLineString m_multiLineString;

        MyGeometryMultiLineString ()
        {
        }

        MyGeometryMultiLineString (DataInputStream in)
                throws IOException
        {
            m_multiLineString = new MyMultiLineString();
            m_multiLineString.m_lineStrings = Utils.ReadLineStrings (in);
        }

        /**
         * Each line string gets a fresh options object holding the delegate's color, width and
         * pattern plus the feature's zIndex, so the delegate's own object is left unchanged.
         * Without a delegate, or when it returns null, nothing is drawn.
         */
        @Override
        void render (String mapLayer, Map<String, String> theProps, Manager manager, int zIndex, float zFrom, float zTo)
        {
            if (manager.m_delegate == null) return;
            final IndoorPolylineOptions options = manager.m_delegate.getPolylineOptions(mapLayer, theProps);
            if (options == null) return;
            for (Utils.MyLineString lineString: m_multiLineString.m_lineStrings) {
                final IndoorPolylineOptions internalOptions = new IndoorPolylineOptions();
                internalOptions.color(options.m_color);
                internalOptions.width(options.m_width);
                internalOptions.pattern(options.m_pattern);
                internalOptions.zIndex(zIndex);
                final IPolyline polyline = manager.m_map.addPolyline (internalOptions, lineString.m_points, lineString.m_bounds, 0);
                manager.m_onMapPolylines.add(new PolylineNZ(polyline, zFrom, zTo));
            }
        }

        @Override
        IPolygon[] renderSelection (Manager manager, int color, float width, int zOrder)
        {
            // Line features cannot be outlined as a selection; this asserts instead.
            Assert.assertTrue(false);
            return null;
        }

        @Override
        void buildBoundsImpl (Mathe.MapRect rect)
        {
            m_multiLineString.buildBounds (rect);
        }

        @Override
        boolean contains (Mathe.MapPoint point)
        {
            return false;
        }
    }

    private static class MyGeometryLineString extends MyGeometry
    {
        Utils.MyLineString m_lineString;

        MyGeometryLineString ()
        {
        }

        MyGeometryLineString (DataInputStream in)
                throws IOException
        {
            m_lineString = Utils.ReadLineString (in);
        }

        @Override
        void render (String mapLayer, Map<String, String> theProps, Manager manager, int zIndex, float zFrom, float zTo)
        {
            if (manager.m_delegate == null) return;
            final IndoorPolylineOptions options = manager.m_delegate.getPolylineOptions(mapLayer, theProps);
            if (options == null) return;
            // Unlike the multi-line case, the zIndex is written into the options object the
            // delegate returned.
            options.zIndex(zIndex);

            final IPolyline polyline = manager.m_map.addPolyline (options, m_lineString.m_points, m_lineString.m_bounds, 0);
            manager.m_onMapPolylines.add(new PolylineNZ(polyline, zFrom, zTo));
        }

        @Override
        IPolygon[] renderSelection (Manager manager, int color, float width, int zOrder)
        {
            Assert.assertTrue(false);
            return null;
        }

        @Override
        void buildBoundsImpl (Mathe.MapRect rect)
        {
            m_lineString.buildBounds(rect);
        }

        @Override
        boolean contains (Mathe.MapPoint point)
        {
            return false;
        }
    }

    /**
     * Polygon as rings: ring 0 is the outer boundary and any further rings are holes.
     */
    private static class MyPolygon
    {
        public List<Utils.MyLineString>   m_rings;

        public MyPolygon (JSONArray arr)
        {
            m_rings = Utils.ReadLineStrings (arr);
        }

        public MyPolygon (DataInputStream in)
            throws IOException
        {
            m_rings = Utils.ReadLineStrings (in);
        }

        /**
         * Builds bounds for every ring, then merges only the outer ring's bounds into rect, since
         * the holes sit inside it; with no rings rect is left as it was.
         */
        void buildBounds (Mathe.MapRect rect)
        {
            if (!m_rings.isEmpty()) {
                for (Utils.MyLineString ls: m_rings) {
                    ls.buildBounds();
                }
                rect.union(m_rings.get(0).m_bounds);
            }
        }

        /**
         * Expects getCw() to be positive for the outer ring and not positive for each hole; a
         * mismatch is only logged.
         */
        void checkCw ()
        {
            boolean cw = true;
            for (Utils.MyLineString ls: m_rings) {
                final boolean rso = ls.getCw() > 0.0;
                if (cw != rso) {
                    Utils.Log ("cw error");
                }
                cw = false;
            }
        }

        /**
         * Inside means inside the outer ring and in no hole: a point in the outer ring but also
         * inside ring 1 returns false.
         */
        public boolean contains (Mathe.MapPoint point)
        {
            final int s = m_rings.size();
            if (s == 0) return false;
            if (!m_rings.get(0).contains(point)) return false;
            for (int i = 1; i < s; ++i) {
                if (m_rings.get(i).contains(point)) return false;
            }
            return true;
        }
    }

    private static class MyGeometryPolygon extends MyGeometry
    {
        MyPolygon m_polygon;

        MyGeometryPolygon ()
        {
        }

        MyGeometryPolygon (DataInputStream in)
                throws IOException
        {
            m_polygon = new MyPolygon (in);
        }

        @Override
        void render (String mapLayer, Map<String, String> theProps, Manager manager, int zIndex, float zFrom, float zTo)
        {
            manager.renderPolygon (m_polygon, mapLayer, theProps, zIndex, zFrom, zTo);
        }

        /**
         * Outline-only copy (transparent fill) of the polygon with all its rings, drawn with the
         * given stroke.
         */
        @Override
        IPolygon[] renderSelection (Manager manager, int color, float width, int zOrder)
        {
            final IndoorPolygonOptions internalPolygonOptions = new IndoorPolygonOptions();
            internalPolygonOptions.strokeColor(color).fillColor(0x0).strokeWidth(width).zIndex(zOrder);
            final IPolygon polygon = manager.m_map.addPolygon(internalPolygonOptions, m_polygon.m_rings);
            return new IPolygon[] { polygon };
        }

        @Override
        void buildBoundsImpl (Mathe.MapRect rect)
        {
            m_polygon.buildBounds(rect);
        }

        @Override
        boolean contains (Mathe.MapPoint point)
        {
            return m_polygon.contains(point);
        }
    }

    private static class MyMultiPolygon
    {
        public ArrayList<MyPolygon>   m_polygons;

        void buildBounds (Mathe.MapRect rect)
        {
            for (MyPolygon p: m_polygons) {
                p.buildBounds(rect);
            }
        }
    }

    private static class MyGeometryMultiPolygon extends MyGeometry
    {
        MyMultiPolygon m_multiPolygon;

        MyGeometryMultiPolygon ()
        {
        }

        /**
         * Binary layout: a polygon count followed by that many polygons.
         */
        MyGeometryMultiPolygon (DataInputStream in)
                throws IOException
        {
            m_multiPolygon = new MyMultiPolygon();
            final int count = in.readInt();
            m_multiPolygon.m_polygons = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                m_multiPolygon.m_polygons.add(new MyPolygon(in));
            }
        }

        @Override
        void render (String mapLayer, Map<String, String> theProps, Manager manager, int zIndex, float zFrom, float zTo)
        {
            for (MyPolygon p: m_multiPolygon.m_polygons) {
                manager.renderPolygon (p, mapLayer, theProps, zIndex, zFrom, zTo);
            }
        }

        /**
         * One outline polygon per member polygon, returned together so MarkObject can remove them
         * all.
         */
        @Override
        IPolygon[] renderSelection (Manager manager, int color, float width, int zOrder)
        {
            final List<MyPolygon> polygons = m_multiPolygon.m_polygons;
            final int size = polygons.size();
            final IPolygon[] renderedPolygons = new IPolygon[size];
            for (int i = 0; i < size; ++i) {
                final IndoorPolygonOptions internalPolygonOptions = new IndoorPolygonOptions();
                internalPolygonOptions.strokeColor(color).fillColor(0x0).strokeWidth(width).zIndex(zOrder);
                final MyPolygon polygon = polygons.get(i);
                renderedPolygons[i] = manager.m_map.addPolygon(internalPolygonOptions, polygon.m_rings);
            }
            return renderedPolygons;
        }

        @Override
        void buildBoundsImpl (Mathe.MapRect rect)
        {
            m_multiPolygon.buildBounds(rect);
        }

        /**
         * True when any member polygon contains the point.
         */
        @Override
        boolean contains (Mathe.MapPoint point)
        {
            for (MyPolygon p: m_multiPolygon.m_polygons) {
                if (p.contains(point)) return true;
            }
            return false;
        }
    }

    /**
     * Loaded feature. m_geometries holds one shape per level of detail plus the base at position
     * 0; m_lodLevels holds the thresholds between them, and m_routePointsSet is filled later by
     * MakeLink_.
     */
    private static class MyFeatureObject
    {
        final int                   m_index;
        final int                   m_ordinal;
        String                      m_mapLayer;
        final Map<String, String>   m_theProps;
        boolean                     m_selectable;
        MyGeometry[]                m_geometries;
        int                         m_zIndex;
        float[]                     m_lodLevels;
        Set<Integer>                m_routePointsSet;

        MyFeatureObject (int index,
                         int ordinal,
                         String mapLayer,
                         Map<String, String> theProps,
                         boolean selectable,
                         MyGeometry[] geometries,
                         int zIndex,
                         float[] lodLevels)
        {
            m_index       = index;
            m_ordinal     = ordinal;
            m_mapLayer    = mapLayer;
            m_theProps    = theProps;
            m_selectable  = selectable;
            m_geometries  = geometries;
            m_zIndex      = zIndex;
            m_lodLevels   = lodLevels;
        }

        /**
         * Picks the first geometry whose threshold the level reaches. With thresholds {18, 16}:
         * level 19 gives geometries[0], 17 gives [1], 15 gives [2], and any negative level gives
         * the base [0]. Without thresholds exactly one geometry must exist.
         */
        MyGeometry getGeometry (float level)
        {
            if (m_lodLevels == null) {
                Assert.assertEquals(m_geometries.length, 1);
                return m_geometries[0];
            }
            Assert.assertEquals(m_geometries.length, m_lodLevels.length + 1);
            if (level < 0) return m_geometries[0];
            int counter = 0;
            for (float l: m_lodLevels) {
                if (level >= l) return m_geometries[counter];
                ++counter;
            }
            return m_geometries[counter];
        }

    }

    /**
     * Layer name and props of a feature, handed to the delegate when it builds instructions.
     */
    public static class FeatureParams
    {
        public final String m_mapLayer;
        public final Map<String, String> m_props;

        FeatureParams (String mapLayer, Map<String, String> props)
        {
            m_mapLayer = mapLayer;
            m_props = props;
        }
    }

    /**
     * Point of interest: a feature index (negative when none), a floor coordinate, and an optional
     * place id and name. Parcel reading and writing use the same field order, and writeToParcel
     * needs m_coord3D to be non-null.
     */
    public static class Location implements android.os.Parcelable
    {
        public String m_placeName;
        public String m_placeId;
        public Coordinate3D m_coord3D;
        public int m_featureIndex;

        public Location (Parcel in)
        {
            m_placeName = in.readString();
            m_placeId = in.readString();
            final double x = in.readDouble();
            final double y = in.readDouble();
            final int ordinal = in.readInt();
            m_coord3D = new Coordinate3D(new Mathe.MapPoint(x, y), ordinal);
            m_featureIndex = in.readInt();
        }

        public Location (Location L)
        {
            m_coord3D = new Coordinate3D(L.m_coord3D);
            m_featureIndex = L.m_featureIndex;
            m_placeId = L.m_placeId;
            m_placeName = L.m_placeName;
        }

        /**
         * A non-negative feature index ignores coord3D and uses the feature's center and ordinal,
         * which needs manager. A negative index takes coord3D, and with coord3D null m_coord3D
         * stays null.
         */
        public Location (Manager manager, int featureIndex, Coordinate3D coord3D, String placeId, String placeName)
        {
            m_featureIndex = featureIndex;
            if (featureIndex >= 0) {
                m_coord3D = new Coordinate3D(0);
                manager.getFeatureCoordinate3D (featureIndex, m_coord3D);
            } else if (coord3D != null) {
                m_coord3D = new Coordinate3D(coord3D);
            }
            m_placeId = placeId;
            m_placeName = placeName;
        }

        @Override
        public int describeContents ()
        {
            return 0;
        }

        @Override
        public void writeToParcel (Parcel out, int flags)
        {
            out.writeString (m_placeName);
            out.writeString (m_placeId);
            out.writeDouble (m_coord3D.m_coordinate.x);
            out.writeDouble (m_coord3D.m_coordinate.y);
            out.writeInt (m_coord3D.m_ordinal);
            out.writeInt (m_featureIndex);
        }

        public static final android.os.Parcelable.Creator<Location> CREATOR = new android.os.Parcelable.Creator<Location>() {
            public Location createFromParcel (Parcel in)
            {
                return new Location (in);
            }

            public Location[] newArray (int size)
            {
                return new Location[size];
            }
        };
    }

    /**
     * Category name with the lowercased keywords that select it in search.
     */
    private static final class MyCategoryKeywords
    {
        private String      m_category;
        private List<String> m_words;

        MyCategoryKeywords (String category, List<String> words)
        {
            m_category = category;
            m_words = words;
        }
    }

    public interface CalcRouteCallback
    {
        public void onIndoorMapManagerRouteCalculated (RouteResult[] routeResults);
    }

    // orders feature indices by descending zIndex
    private class MyComparator implements Comparator<Integer>
    {
        @Override
        public int compare (Integer lhs, Integer rhs)
        {
            final MyFeatureObject l = m_featureObjects.get(lhs);
            final MyFeatureObject r = m_featureObjects.get(rhs);
            if (l.m_zIndex != r.m_zIndex) {
                return r.m_zIndex - l.m_zIndex;
            }
            return 0;
        }
    }

    /**
     * Feature as parsed from a file, before its ordinal is known and before it gets a feature
     * index.
     */
    private static class RawFeature
    {
        final String          m_layerName;
        final Set<Integer>    m_routePoints;
        final Map<String, String> m_props;
        final float[]         m_lodLevels;
        final MyGeometry[]   m_geometries;

        RawFeature (String layerName,
                    Set<Integer> routePoints,
                    Map<String, String> props,
                    float[] lodLevels,
                    MyGeometry[] geometries)
        {
            m_layerName    = layerName;
            m_routePoints  = routePoints;
            m_props        = props;
            m_lodLevels    = lodLevels;
            m_geometries   = geometries;
        }
    }

    /**
     * Features sharing one SUITE value. Their route point sets are merged here and linked to every
     * member by apply, once all features have been processed.
     */
    private static class MySuiteObj
    {
        ArrayList<MyFeatureObject> m_features;
        Set<Integer> m_set;

        MySuiteObj (Set<Integer> set, MyFeatureObject feature)
        {
            m_features = new ArrayList<>();
            m_set = set;
            m_features.add (feature);
        }

        void insert (Set<Integer> set)
        {
            // The set given to the constructor is kept by reference, so when it was non-null the
            // raw feature's own set grows with the later members' points.
            if (m_set == null) m_set = new HashSet<>(set);
            m_set.addAll(set);
        }

        void apply (Map<Integer, List<MyFeatureObject>> featureAtRoutePoints)
        {
            for (MyFeatureObject feature: m_features) {
                MakeLink_ (feature, m_set, featureAtRoutePoints);
            }
        }
    }

    /**
     * Caller-visible mark at a Location: either a colored outline of the location's feature or a
     * pin, plus the style used to redraw it on each ordinal change.
     */
    private static class MarkObject
    {
        private Location m_location;
        private int m_color;
        private IMarker m_pin;
        private IPolygon[] m_polygons;
        private int m_selectedFeatureIndex = -1;
        private float m_lineWidth;
        private int m_pinColor;
        private int m_zOrder;

        public MarkObject (Location location, int color, float lineWidth, int pinColor, int zOrder)
        {
            m_location = location;
            m_color = color;
            m_lineWidth = lineWidth;
            m_pinColor = pinColor;
            m_zOrder = zOrder;
        }

        /**
         * The pin is removed from m_markers as well as from the map so visibility passes no longer
         * see it.
         */
        void dropPin (Manager manager)
        {
            if (m_pin != null) {
                manager.m_markers.remove(m_pin);
                m_pin.remove();
                m_pin = null;
            }
        }

        void dropSelection ()
        {
            if (m_polygons != null) {
                for (IPolygon p: m_polygons) {
                    p.remove();
                }
                m_polygons = null;
            }
            m_selectedFeatureIndex = -1;
        }

        void dropAll (Manager manager)
        {
            dropSelection();
            dropPin (manager);
        }

        /**
         * A mark on another ordinal is cleared. With a non-transparent color and a feature index,
         * the feature is outlined one z step below the mark. A pin is added only when no outline
         * exists (transparent color, no feature, or a point geometry returning null); an existing
         * pin is just moved.
         */
        void update (Manager manager, boolean select, float level)
        {
            if (m_location.m_coord3D.m_ordinal != manager.m_ordinal) {
                dropAll (manager);
                return;
            }
            if (m_color != Color.TRANSPARENT) {
                if (m_selectedFeatureIndex != m_location.m_featureIndex) {
                    dropSelection();
                }
                if (m_polygons == null) {
                    if (m_location.m_featureIndex >= 0) {
                        m_selectedFeatureIndex = m_location.m_featureIndex;
                        m_polygons = manager.selectFeatureIndex (m_location.m_featureIndex, m_color, m_lineWidth, m_zOrder - 1, level);
                    }
                }
            }
            if (m_polygons == null) {
                if (m_pin == null) {
                    final PinInfo pinInfo = manager.m_delegate != null ? manager.m_delegate.getPinInfo(m_pinColor) : null;
                    final String[] titles = new String[2];
                    manager.getTitleForLocation (m_location, titles);
                    // Maximum zoom for the pin; together with the minimum of -1 it keeps zoom
                    // filtering from hiding the pin.
                    final float MAX_LEVEL = 1000000;
                    m_pin = manager.m_map.addMarker(
                            m_zOrder,
                            m_location,
                            pinInfo,
                            titles[0],
                            titles[1],
                            m_zOrder >= kIgnoreIntersectionsZIndex,
                            -1.0f,
                            MAX_LEVEL,
                            select,
                            s_thisIsNone);
                    manager.m_markers.add(m_pin);
                    if (select) {
                        manager.m_map.selectMarker (m_pin);
                    }
                } else {
                    m_pin.setPosition (m_location.m_coord3D.m_coordinate);
                }
            }
        }
    }

    /**
     * Route drawn on the current floor. update removes previous shapes and draws one polyline and
     * one arrow set per run from GetPathFor, the arrows one zIndex above the line.
     */
    private static class RouteObject
    {
        List<Coordinate3D>m_path;
        IndoorPolylineOptions m_options;
        IPolyline[] m_polylines;
        IArrows[] m_arrows;

        public RouteObject (List<Coordinate3D> path, IndoorPolylineOptions options)
        {
            m_path = path;
            m_options = options;
        }

        void dropAll ()
        {
            if (m_polylines != null) {
                for (IPolyline p: m_polylines) {
                    p.remove();
                }
                m_polylines = null;
            }
            if (m_arrows != null) {
                for (IArrows a: m_arrows) {
                    a.remove();
                }
                m_arrows = null;
            }
        }

        void update (Manager manager)
        {
            dropAll();
            final List<List<Mathe.MapPoint>> polylines = GetPathFor (m_path, manager.m_ordinal);
            m_polylines = new IPolyline[polylines.size()];
            m_arrows = new IArrows[polylines.size()];
            int iPolyline = 0;
            for (List<Mathe.MapPoint> p: polylines) {
                m_polylines[iPolyline] = manager.m_map.addPolyline(m_options, p, null, 1);
                m_arrows[iPolyline] = manager.m_map.addArrows (m_options.m_zIndex + 1, p);
                ++iPolyline;
            }
        }
    }

    public static final class IndoorMapStep
    {
        public final String           m_instructions;
        public final List<Mathe.MapPoint> m_polyline;
        public final int              m_ordinal;

        IndoorMapStep (String instructions, List<Mathe.MapPoint> polyline, int ordinal)
        {
            m_instructions = instructions;
            m_polyline = polyline;
            m_ordinal = ordinal;
        }
    }

    /**
     * One route leg; m_isIndoor tells whether it came from the indoor Navigation or from
     * GoogleNavigation.
     */
    public static class RouteResult
    {
        public List<Coordinate3D> m_lines;
        public int                      m_duration;
        public int                      m_length;
        public List<IndoorMapStep>      m_steps;
        public boolean                  m_isIndoor;

        public RouteResult (List<Coordinate3D> lines,
                            int duration,
                            int length,
                            List<IndoorMapStep> steps,
                            boolean isIndoor)
        {
            m_lines = lines;
            m_duration = duration;
            m_length = length;
            m_steps = steps;
            m_isIndoor = isIndoor;
        }
    }

    public static final class PinInfo
    {
        Bitmap          m_bitmap;
        float           m_xOffset;
        float           m_yOffset;
        float           m_calloutX;
        float           m_calloutY;

        public PinInfo (Bitmap bitmap, float xOffset, float yOffset, float calloutX, float calloutY)
        {
            m_bitmap = bitmap;
            m_xOffset = xOffset;
            m_yOffset = yOffset;
            m_calloutX = calloutX;
            m_calloutY = calloutY;
        }
    }

    /**
     * Converts an indoor distance into a duration by a fixed factor: a distance of 100 gives a
     * duration of about 90.
     */
    private static double GetPedestrianTime_ (double s)
    {
        return s * 0.8999999999999999;
    }

    public boolean canCalcRoute ()
    {
        return !m_hasTask;
    }

    public static final class FeatureDesc
    {
        public final String m_name;
        public final int    m_featureIndex;

        FeatureDesc (String name, int featureIndex)
        {
            m_name = name;
            m_featureIndex = featureIndex;
        }
    }

    /**
     * Route computation run off the UI thread; it reads the navigation objects and venue data on
     * the worker thread.
     */
    private class CalcRouteTask extends AsyncTask<Location, Void, RouteResult[]>
    {
        private final CalcRouteCallback m_callback;

        public CalcRouteTask(CalcRouteCallback callback)
        {
            m_callback = callback;
        }

        /**
         * Decides through the delegate whether each end is inside the venue; the venue-geometry
         * hint is computed only in overlay mode with a venue loaded, otherwise true. Both inside:
         * one indoor leg. Both outside: one Google leg. Mixed: Google to or from the venue POI
         * plus an indoor leg. Any failed leg, a missing Navigation, or missing POI or Google for
         * mixed ends yields null. m_delegate must be set.
         */
        @Override
        protected RouteResult[] doInBackground (Location... params)
        {
            RouteResult[] rc = null;
            final Location from = params[0];
            final Location to = params[1];
            if (m_navigation != null) {
                boolean insideFrom = true;
                boolean insideTo = true;
                if (m_venueGeometry != null && m_map.isOverlayMode()) {
                    insideFrom = isPointInsideVenue (from.m_coord3D.m_coordinate);
                    insideTo = isPointInsideVenue (to.m_coord3D.m_coordinate);
                }

                final boolean indHybridFrom = m_delegate.isPointInsideVenue (from, false, insideFrom);
                final boolean indHybridTo = m_delegate.isPointInsideVenue (to, true, insideTo);
                if (indHybridFrom && indHybridTo) {
                    // Out-parameter for the indoor distance; it stays negative when no path is
                    // found.
                    final double[] distance = new double[] { -1 };
                    final ArrayList<IndoorMapStep> mapSteps = new ArrayList<>();
                    final List<Coordinate3D> line = m_navigation.getPath(Manager.this, from, to, distance, mapSteps);
                    if (distance[0] >= 0) {
                        rc = new RouteResult[] {
                                new RouteResult(line, (int) GetPedestrianTime_(distance[0]), (int) distance[0], mapSteps, true)
                        };
                    }
                } else if (!indHybridFrom && !indHybridTo && m_googleNavigation != null) {
                    final ArrayList<IndoorMapStep> mapSteps = new ArrayList<>();
                    final int[] durationAndLength = new int[] { -1, -1 };
                    final List<Coordinate3D> line = m_googleNavigation.getPath (from, to, durationAndLength, mapSteps);
                    if (durationAndLength[1] >= 0) {
                        rc = new RouteResult[] {
                                new RouteResult (line, durationAndLength[0], durationAndLength[1], mapSteps, false)
                        };
                    }
                } else if (m_venuePOI == null || m_googleNavigation == null) {
                    // no route indoor - outdoor
                } else if (!indHybridFrom && indHybridTo) {
                    final ArrayList<IndoorMapStep> mapSteps = new ArrayList<>();
                    final int[] durationAndLength = new int[] { -1, -1 };
                    final List<Coordinate3D> line0 = m_googleNavigation.getPath (from, m_venuePOI, durationAndLength, mapSteps);
                    if (durationAndLength[1] >= 0 && line0 != null && !line0.isEmpty()) {
                        final double[] distance = new double[] { -1 };
                        final ArrayList<IndoorMapStep> mapSteps1 = new ArrayList<>();
                        // Indoor leg starts where the Google leg ends; manager may be null because
                        // the feature index is negative.
                        final Manager.Location midFrom = new Manager.Location(null, -1, line0.get(line0.size() - 1), null, null);
                        final List<Coordinate3D> line1 = m_navigation.getPath (Manager.this, midFrom, to, distance, mapSteps1);
                        if (distance[0] >= 0) {
                            rc = new RouteResult[] {
                                    new RouteResult (line0, durationAndLength[0], durationAndLength[1], mapSteps, false),
                                    new RouteResult (line1, (int) GetPedestrianTime_(distance[0]), (int) distance[0], mapSteps1, true),
                            };
                        }
                    }
                } else {
                    Assert.assertTrue(indHybridFrom && !indHybridTo);
                    final ArrayList<IndoorMapStep> mapSteps = new ArrayList<>();
                    final int[] durationAndLength = new int[] { -1, -1 };
                    final List<Coordinate3D> line0 = m_googleNavigation.getPath(m_venuePOI, to, durationAndLength, mapSteps);
                    if (durationAndLength[1] >= 0 && line0 != null && !line0.isEmpty()) {
                        final double[] distance = new double[] { -1 };
                        final ArrayList<IndoorMapStep> mapSteps1 = new ArrayList<>();
                        // Indoor leg ends at the first Google point, tagged with s_goOutdoorMarker
                        // so its title reads as leaving the building.
                        final Manager.Location midTo = new Manager.Location(null, s_goOutdoorMarker, line0.get(0), null, null);
                        final List<Coordinate3D> line1 = m_navigation.getPath (Manager.this, from, midTo, distance, mapSteps1);
                        if (distance[0] >= 0) {
                            rc = new RouteResult[] {
                                    new RouteResult (line1, (int) GetPedestrianTime_(distance[0]), (int) distance[0], mapSteps1, true),
                                    new RouteResult (line0, durationAndLength[0], durationAndLength[1], mapSteps, false),
                            };
                        }
                    }
                }
            }
            return rc;
        }

        @Override
        protected void onPostExecute (RouteResult[] result)
        {
            // Runs on the UI thread; the flag is cleared before the callback so the callback can
            // start another route.
            m_hasTask = false;
            m_callback.onIndoorMapManagerRouteCalculated(result);
        }
    }

    /**
     * Only one route task may run at a time; check canCalcRoute first, because the assertion fails
     * otherwise.
     */
    public void calcRoute (Location from, Location to, CalcRouteCallback callback)
    {
        Assert.assertTrue(!m_hasTask);
        m_hasTask = true;
        new CalcRouteTask(callback).execute(from, to);
    }

    public interface SearchCallback
    {
        public void onSearchDone (List<FeatureDesc> rc);
    }

    /**
     * A query of at least minLength characters matches as a prefix; a shorter one must equal the
     * keyword ignoring case. With minLength 3, keyword "coffee" matches "cof" but not "co".
     */
    private static boolean StartsWith_ (String s1, String s2, int minLength)
    {
        if (s2.length() >= minLength) {
            return s1.startsWith(s2);
        }
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * True when the lists share any value; i1 is unboxed, so == compares values rather than
     * Integer identity.
     */
    private static boolean DoIntersect_ (List<Integer> l1, List<Integer> l2)
    {
        for (int i1: l1) {
            for (Integer i2: l2) {
                if (i1 == i2) return true;
            }
        }
        return false;
    }

    /**
     * Queries shorter than two characters give null. A feature matches if its title contains the
     * lowercased query or its betterCategorizeField value is a category whose keyword matches.
     * With c3d, results sort by sharing a zone with c3d, then floor distance, then planar
     * distance; without it, by name.
     */
    public final List<Manager.FeatureDesc> search (String what, String betterCategorizeField, Coordinate3D c3d)
    {
        if (what.length() < 2) return null;
        final String s = what.toLowerCase();
        final List<String> candidateCats = new ArrayList<>();
        for (MyCategoryKeywords categoryKW: m_categoryKeywords) {
            for (String keyword: categoryKW.m_words) {
                if (StartsWith_ (keyword, s, 3)) {
                    candidateCats.add(categoryKW.m_category);
                    break;
                }
            }
        }
        List<Manager.FeatureDesc> rc = new ArrayList<>();
        for (String name: m_featureNames.keySet()) {
            final List<Integer> features = m_featureNames.get(name);
            final boolean nameMatches = name.toLowerCase().contains(s);
            for (Integer iFeature: features) {
                boolean add = nameMatches;
                if (!add) {
                    final String cat = m_featureObjects.get(iFeature).m_theProps.get(betterCategorizeField);
                    if (cat != null && candidateCats.contains(cat)) {
                        add = true;
                    }
                }
                if (add) {
                    rc.add (new Manager.FeatureDesc(name, iFeature));
                }
            }
        }
        final List<Integer> zones0 = new ArrayList<>();
        final List<Integer> zones1 = new ArrayList<>();
        final List<Integer> zones2 = new ArrayList<>();
        if (c3d != null) {
            zonesAt (c3d, zones0, -1.0f);
        }

        // Scratch coordinates and zone lists reused across comparisons instead of being allocated
        // per call.
        final Coordinate3D fc3d0 = new Coordinate3D(0);
        final Coordinate3D fc3d1 = new Coordinate3D(0);
        Collections.sort(rc, new Comparator<FeatureDesc>() {
            @Override
            public int compare(FeatureDesc lhs, FeatureDesc rhs)
            {
                if (c3d != null) {
                    final int iFeature0 = lhs.m_featureIndex;
                    final int iFeature1 = rhs.m_featureIndex;

                    getFeatureCoordinate3D(iFeature0, fc3d0);
                    getFeatureCoordinate3D(iFeature1, fc3d1);

                    zones1.clear();
                    zones2.clear();

                    zonesAt(fc3d0, zones1, -1.0f);
                    zonesAt(fc3d1, zones2, -1.0f);

                    final boolean intersect1 = DoIntersect_(zones1, zones0);
                    final boolean intersect2 = DoIntersect_(zones2, zones0);

                    if (!intersect1 && intersect2) return 1;
                    if (intersect1 && !intersect2) return -1;

                    // Floor distance is compared squared: from ordinal 2, features on ordinals 1
                    // and 4 score 1 and 4, so the ordinal-1 feature sorts first.
                    final int s1 = (c3d.m_ordinal - fc3d0.m_ordinal);
                    final int s2 = (c3d.m_ordinal - fc3d1.m_ordinal);
                    final int sabs1 = s1*s1;
                    final int sabs2 = s2*s2;

                    if (sabs1 > sabs2) return 1;
                    if (sabs1 < sabs2) return -1;

                    final double d1 = Mathe.Dist2(c3d.m_coordinate, fc3d0.m_coordinate);
                    final double d2 = Mathe.Dist2(c3d.m_coordinate, fc3d1.m_coordinate);

                    return d1 > d2 ? 1 : -1;
                }

                return lhs.m_name.compareTo(rhs.m_name);
            }
        });
        return rc;
    }

    private class SearchTask extends AsyncTask<String, Void, List<FeatureDesc>>
    {
        private final SearchCallback m_callback;
        private Coordinate3D        m_c3d;

        public SearchTask (SearchCallback callback, Coordinate3D c3d)
        {
            m_callback = callback;
            if (c3d != null) {
                m_c3d = new Coordinate3D(c3d);
            }
        }

        @Override
        protected List<FeatureDesc> doInBackground (String... params)
        {
            // params[0] is the query and params[1] the category field, in the order searchAsync
            // passes them.
            return search(params[0], params[1], m_c3d);
        }

        @Override
        protected void onPostExecute(List<FeatureDesc> result) {
            m_callback.onSearchDone(result);
        }
    }

    public void searchAsync (String what, String betterCategorizeField, Coordinate3D c3d, SearchCallback callback)
    {
        final SearchTask task = new SearchTask(callback, c3d);
        task.execute(what, betterCategorizeField);
    }

    public interface InitializationCallback
    {
        public void onIndoorMapManagerInitialized ();
    }

    /**
     * Logs the milliseconds elapsed since construction or the previous step.
     */
    private static class Measure_
    {
        long m_time;

        Measure_ ()
        {
            m_time = System.nanoTime();
        }

        void step (String prefix)
        {
            final long time = System.nanoTime();
            final long dt = (time - m_time);
            Utils.Log (prefix + (dt / 1000000));
            m_time = time;
        }
    }

    private class InitializeTask extends AsyncTask<Void, Void, Void>
    {
        private Map<String, String[]> m_titleFieldsForMapLayer;
        private InitializationCallback m_cCallback;

        public InitializeTask (Map<String, String[]> titleFieldsForMapLayer,
                               InitializationCallback callback)
        {
            m_titleFieldsForMapLayer = titleFieldsForMapLayer;
            m_cCallback = callback;
        }

        /**
         * Loads all map data on the worker thread; onPostExecute then applies the venue bounds to
         * the map and signals the caller on the UI thread.
         */
        @Override
        protected Void doInBackground (Void... params)
        {
            initialize (m_titleFieldsForMapLayer);
            return null;
        }

        @Override
        protected void onPostExecute (Void v)
        {
            if (m_map != null) m_map.setMapBounds (getMapBounds());
            m_cCallback.onIndoorMapManagerInitialized();
        }
    }

    /**
     * Each raw feature becomes a new MyFeatureObject whose index is the list size at that moment.
     * initialize calls this once per ordinal for that floor's features and again for the root
     * features, so each root feature gets a separate copy on every ordinal, and these copies share
     * one props map and one geometry array.
     */
    private void proceedFeatures (List<RawFeature> rawFeatures, int ordinal,
                                  Map<String, MySuiteObj> suites,
                                  Map<String, String[]> titleFieldsForMapLayer,
                                  Comparator<Integer> comparator)
    {
        for (RawFeature rawFeature: rawFeatures) {
            final String mapLayer = rawFeature.m_layerName;
            final Integer featureIndex = m_featureObjects.size();

            final FeatureOptions featureOptions;
            if (m_delegate != null) {
                featureOptions = m_delegate.getFeatureOptions(mapLayer, rawFeature.m_props);
            } else {
                featureOptions = null;
            }

            // Without delegate options a feature is not selectable and has zIndex 0.
            final FeatureOptions internalFeatureOptions = featureOptions != null ? featureOptions : new FeatureOptions (false, 0);

            String suite = rawFeature.m_props.get("SUITE");
            if (suite == null) suite = "";
            // Features in a suite get their route points only when the suite is applied at the
            // end; others are linked right away.
            final Set<Integer> routePoints = rawFeature.m_routePoints != null && suite.isEmpty() ? rawFeature.m_routePoints : null;
            final Map<String, String> theProps = rawFeature.m_props;
            final boolean selectable = internalFeatureOptions.m_selectable;
            final MyGeometry[] geometries = rawFeature.m_geometries;
            final int zIndex = internalFeatureOptions.m_zIndex;

            final MyFeatureObject feature = new MyFeatureObject (featureIndex, ordinal,
                    mapLayer, theProps, selectable, geometries, zIndex,
                    rawFeature.m_lodLevels);
            if (routePoints != null) {
                MakeLink_(feature, routePoints, m_featuresAtRoutePoints);
            }
            if (!suite.isEmpty()) {
                MySuiteObj obj = suites.get(suite);
                if (obj != null) {
                    obj.m_features.add(feature);
                    if (rawFeature.m_routePoints != null) {
                        obj.insert (rawFeature.m_routePoints);
                    }
                } else {
                    // The suite starts with this feature's route point set, which may be null
                    // until a later member adds points.
                    suites.put(suite, new MySuiteObj(rawFeature.m_routePoints, feature));
                }
            }

            final String[] titles = titleFieldsForMapLayer.get(mapLayer);
            final String name = GetT_(rawFeature.m_props, titles, 0);
            if (name != null && !name.isEmpty()) {
                final List<Integer> list = m_featureNames.get(name);
                if (list != null) {
                    list.add(featureIndex);
                } else {
                    m_featureNames.put(name, new ArrayList<>(Arrays.asList(featureIndex)));
                }
            }

            m_featureObjects.add(feature);

            // Zone features are also indexed separately for zonesAt, which search uses to rank
            // results.
            if (mapLayer.equals("Zones")) {
                final List<Integer> zoneIds = m_zoneIdsForOrdinals.get (ordinal);
                if (zoneIds == null) {
                    m_zoneIdsForOrdinals.put (ordinal, new ArrayList<>(Arrays.asList (featureIndex)));
                } else {
                    zoneIds.add (featureIndex);
                }
            }
            final List<Integer> featureIds = m_featureIdsForOrdinals.get (ordinal);
            if (featureIds == null) {
                m_featureIdsForOrdinals.put (ordinal, new ArrayList<>(Arrays.asList (featureIndex)));
            } else {
                // Inserts at the position that keeps the list in descending zIndex. With zIndex
                // values [5,3,1] and a new 2, binarySearch returns -3, giving index 2 and
                // [5,3,2,1].
                int index = Collections.binarySearch (featureIds, featureIndex, comparator);
                if (index < 0) index = -index - 1;
                featureIds.add (index, featureIndex);
            }
        }
    }

    /**
     * org.json optInt yields 0 for entries that are not numbers, so such entries add route point
     * 0.
     */
    private static void Arr2Set_ (JSONArray jr, Set<Integer> rc)
    {
        final int size = jr.length();
        for (int i = 0; i < size; ++i) {
            rc.add(jr.optInt(i));
        }
    }

    /**
     * Null when the layer has no title fields or idx is past them: fields {"NAME"} with idx 1
     * gives null.
     */
    private static String GetT_ (Map<String, String> theProps, String[] fields, int idx)
    {
        if (fields == null || idx >= fields.length) return null;
        return theProps.get (fields[idx]);
    }

    /**
     * Null at end of input or when reading fails.
     */
    private String MyReadLine_ (BufferedReader reader)
    {
        String rc = null;
        try {
            rc = reader.readLine();
        } catch (IOException e) {
        }
        return rc;
    }

    /**
     * Builds the geometry stored under key in a GeoJSON feature, or null when the key is absent.
     * An unknown type string fails the assertion, and bounds are built before returning.
     */
    private static MyGeometry CreateMyGeometry (JSONObject theProps, String key)
    {
        final JSONObject mj = theProps.optJSONObject(key);
        if (mj == null) return null;

        final String type = Utils.OptString(mj, "type");
        final JSONArray coordinates = mj.optJSONArray("coordinates");
        int mode = -1;
        switch (type) {
            case "MultiLineString": mode = 0; break;
            case "MultiPolygon": mode = 1; break;
            case "Point": mode = 2; break;
            case "Polygon": mode = 3; break;
            case "LineString": mode = 4; break;
        }

        final MyGeometry rc;

        switch (mode) {
            case 0:
            {
                final MyGeometryMultiLineString geometry = new MyGeometryMultiLineString();
                geometry.m_multiLineString = new MyMultiLineString();
                geometry.m_multiLineString.m_lineStrings = Utils.ReadLineStrings(coordinates);
                rc = geometry;
                break;
            }
            case 1:
            {
                final MyGeometryMultiPolygon geometry = new MyGeometryMultiPolygon();
                geometry.m_multiPolygon = new MyMultiPolygon();
                final int count = coordinates.length ();
                geometry.m_multiPolygon.m_polygons = new ArrayList<>(count);
                final ArrayList<MyPolygon> polygons = geometry.m_multiPolygon.m_polygons;
                for (int i = 0; i < count; ++i) {
                    polygons.add(new MyPolygon(coordinates.optJSONArray(i)));
                }
                rc = geometry;
                break;
            }
            case 2:
            {
                rc = new MyGeometryPoint (coordinates);
                break;
            }
            case 3:
            {
                final MyGeometryPolygon geometry = new MyGeometryPolygon();
                geometry.m_polygon = new MyPolygon(coordinates);
                rc = geometry;
                break;
            }
            case 4:
            {
                final MyGeometryLineString geometry = new MyGeometryLineString();
                geometry.m_lineString = Utils.ReadLineString(coordinates);
                rc = geometry;
                break;
            }
            default:
            {
                Assert.assertTrue(false);
                return null;
            }
        }

        rc.buildBounds();
        return rc;
    }

    /**
     * Rebuilds all map data from m_folder. Levels files map LEVEL_ID to ordinal, and Venue files
     * supply the venue POI and outline. Every layer's features are grouped by LEVEL_ID, or kept as
     * root features when they have none, and then numbered per ordinal. Navigation and category
     * keywords are loaded afterwards even when the folder lists no files.
     */
    private void initialize (Map<String, String[]> titleFieldsForMapLayer)
    {
        final Measure_ measure1 = new Measure_();

        // State from any previous load is cleared before parsing; the tables become non-null again
        // only when the folder lists files.
        m_ordinal = kPC_IndoorMapInvalidLevel;
        m_titleFieldsForMapLayer = null;
        m_venuePOI = null;
        m_featureObjects = null;
        m_featuresAtRoutePoints = null;
        m_featureIdsForOrdinals = null;
        m_zoneIdsForOrdinals = null;
        m_navigation = null;
        m_categoryKeywords = new ArrayList<>();

        final MyComparator zIndexComparator = new MyComparator();
        final AbstractFile[] files = m_folder.listFiles();

        if (files != null) {
            final Map<String, List<RawFeature>> levels2RawFeatures = new HashMap<> ();
            final List<RawFeature> rootRawFeatures = new ArrayList<>();
            final HashMap<String, Integer> levels2Ordinals = new HashMap<>();

            for (AbstractFile file: files) {
                final String filename = file.getName();
                final String[] levelMnE = SplitFilename_(filename);
                final String mapLayer = levelMnE[0];
                final boolean isLevels = mapLayer.equals("Levels");
                final boolean isVenue = mapLayer.equals("Venue");
                final String ext = levelMnE[1];

                if (ext.equals ("geojson")) {
                    final JSONArray features = LoadLayer_(file);
                    if (features != null) {
                        final int length = features.length();

                        if (isLevels) {
                            for (int i = 0; i < length; ++i) {
                                final JSONObject feature = features.optJSONObject(i);
                                final JSONObject theProps = feature.optJSONObject ("properties");
                                // optInt gives 0 when ORDINAL is missing.
                                final int ordinal = theProps.optInt ("ORDINAL");

                                levels2Ordinals.put(Utils.OptString(theProps, "LEVEL_ID"), ordinal);
                            }
                        } else if (mapLayer.equals ("Venue")) {
                            Assert.assertEquals(length, 1);
                            final JSONObject feature = features.optJSONObject(0);

                            final JSONObject theProps = feature.optJSONObject ("properties");
                            final JSONObject gjson = theProps.optJSONObject("POI_Google");
                            if (gjson != null) {
                                final String placeId = gjson.optString("place_id");
                                final String placeId0 = placeId.isEmpty() ? null : placeId;
                                final JSONArray coordinateJson = gjson.optJSONArray("coordinate");
                                Mathe.MapPoint coordinate = null;
                                if (coordinateJson != null && coordinateJson.length() >= 2) {
                                    coordinate = new Mathe.MapPoint(0);
                                    Utils.ReadCoord(coordinateJson, coordinate);
                                }
                                // The POI gets ordinal 0, and its coordinate stays null when
                                // "coordinate" has fewer than two entries.
                                m_venuePOI = new Manager.Location (null, -1, new Coordinate3D(coordinate, 0), placeId0, null);
                            }

                            final JSONObject geometryJson = feature.optJSONObject("geometry");
                            if (geometryJson != null) {
                                final String geometryType = Utils.OptString(geometryJson, "type");
                                final JSONArray coordinates = geometryJson.optJSONArray("coordinates");
                                int mode = -1;
                                switch (geometryType) {
                                    case "MultiPolygon": mode = 0; break;
                                    case "Polygon": mode = 1; break;
                                }
                                switch (mode) {
                                    case 0: {
                                        final MyGeometryMultiPolygon geometry = new MyGeometryMultiPolygon ();
                                        geometry.m_multiPolygon = new MyMultiPolygon();
                                        final int count = coordinates.length ();
                                        geometry.m_multiPolygon.m_polygons = new ArrayList<>(count);
                                        final ArrayList<MyPolygon> polygons = geometry.m_multiPolygon.m_polygons;
                                        for (int i = 0; i < count; ++i) {
                                            polygons.add(new MyPolygon(coordinates.optJSONArray(i)));
                                        }
                                        m_venueGeometry = geometry;
                                        break;
                                    }
                                    case 1: {
                                        final MyGeometryPolygon geometry = new MyGeometryPolygon ();
                                        geometry.m_polygon = new MyPolygon (coordinates);
                                        m_venueGeometry = geometry;
                                        break;
                                    }
                                    default: {
                                        Assert.assertTrue(false);
                                    }
                                }
                                m_venueGeometry.buildBounds();
                            }
                        }

                        // Levels and Venue features, like those of every other layer, also become
                        // raw features.
                        for (int i = 0; i < length; ++i) {
                            final JSONObject feature = features.optJSONObject(i);

                            if (feature == null) {
                                continue;
                            }

                            final float[] lodLevels;
                            final JSONArray lods = feature.optJSONArray("lods");
                            int lodLength = 0;
                            if (lods != null) {
                                lodLength = lods.length();
                                lodLevels = new float[lodLength];
                                for (int l = 0; l < lodLength; ++l) {
                                    lodLevels[l] = (float) lods.optDouble(l);
                                }
                            } else {
                                lodLevels = null;
                            }

                            // One slot per level of detail plus the base; extra geometries come
                            // from "geometry_1", "geometry_2" and so on, read only when the base
                            // exists.
                            final MyGeometry[] geometries = new MyGeometry[lodLength + 1];
                            geometries[0] = CreateMyGeometry(feature, "geometry");
                            if (geometries[0] != null) {
                                for (int g = 0; g < lodLength; ++g) {
                                    geometries[g + 1] = CreateMyGeometry(feature, "geometry_" + Integer.toString(g + 1));
                                }
                            }

                            final JSONObject theProps = feature.optJSONObject ("properties");
                            final JSONArray routePointsJson = theProps.optJSONArray("RoutePoints");
                            final Set<Integer> routePoints;

                            if (routePointsJson != null) {
                                routePoints = new HashSet<>();
                                Arr2Set_ (routePointsJson, routePoints);
                            } else {
                                routePoints = null;
                            }
                            final Map<String, String> theProps0 = new HashMap<>();
                            // Only string-valued properties are kept; numbers, arrays and nested
                            // objects are dropped from the props map.
                            for (Iterator keys = theProps.keys(); keys.hasNext(); ) {
                                final String key = (String) keys.next();
                                final Object obj = theProps.opt(key);
                                if (obj != null && obj instanceof String) {
                                    theProps0.put(key, (String) obj);
                                }
                            }
                            final RawFeature rawFeature = new RawFeature(mapLayer, routePoints, theProps0,
                                    lodLevels,
                                    geometries);
                            final String levelId = Utils.OptString(theProps, "LEVEL_ID");

                            // An empty LEVEL_ID marks a root feature, which proceedFeatures places
                            // on every ordinal.
                            if (levelId.equals ("")) {
                                rootRawFeatures.add(rawFeature);
                            } else {
                                List<RawFeature> list = levels2RawFeatures.get (levelId);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    levels2RawFeatures.put(levelId, list);
                                }
                                list.add (rawFeature);
                            }
                        }
                    }
                } else if (ext.equals ("gjbin")) {
                    // Binary layout: int version; for Venue, a place id ("~" for none) followed by
                    // its coordinate; int feature count; then per feature: route point count and
                    // ids, prop count and key/value pairs, LOD count and thresholds, and 1 + LOD
                    // count geometries.
                    final InputStream is = file.getInputStream();
                    if (is != null) {
                        try {
                            final BufferedInputStream bin = new BufferedInputStream(is);
                            final DataInputStream in = new DataInputStream (bin);
                            final int version = in.readInt();
                            if (version == s_binVersion) {
                                if (isVenue) {
                                    final String placeId = in.readUTF();
                                    if (!placeId.equals("~")) {
                                        final String placeId0 = placeId.isEmpty() ? null : placeId;
                                        final Mathe.MapPoint coordinate = new Mathe.MapPoint(0);
                                        Utils.ReadCoord(in, coordinate);
                                        m_venuePOI = new Manager.Location(null, -1, new Coordinate3D(coordinate, 0), placeId0, null);
                                    }
                                }
                                final int numFeatures = in.readInt();
                                for (int iFeature = 0; iFeature < numFeatures; ++iFeature) {
                                    final int numRoutePoints = in.readInt();
                                    final Set<Integer> routePoints;
                                    if (numRoutePoints > 0) {
                                        routePoints = new HashSet<>();
                                        for (int iPoint = 0; iPoint < numRoutePoints; ++iPoint) {
                                            routePoints.add(in.readInt());
                                        }
                                    } else {
                                        routePoints = null;
                                    }
                                    final Map<String, String> theProps0;
                                    final int numTheProps = in.readInt();
                                    if (numTheProps > 0) {
                                        theProps0 = new HashMap<>(numTheProps);
                                        for (int t = 0; t < numTheProps; ++t) {
                                            final String key = in.readUTF();
                                            final String value = in.readUTF();
                                            theProps0.put (key, value);
                                        }
                                    } else {
                                        theProps0 = new HashMap<>();
                                    }
                                    final float[] lodLevels;
                                    final int numLodLevels = in.readInt();
                                    if (numLodLevels > 0) {
                                        lodLevels = new float[numLodLevels];
                                        for (int i = 0; i < numLodLevels; ++i) {
                                            lodLevels[i] = in.readFloat();
                                        }
                                    } else {
                                        lodLevels = null;
                                    }

                                    final MyGeometry[] geometries = new MyGeometry[numLodLevels + 1];
                                    geometries[0] = ReadMyGeometry(in);
                                    // Each Venue feature overwrites m_venueGeometry, so the base
                                    // geometry of the last one read is kept.
                                    if (isVenue) {
                                        m_venueGeometry = geometries[0];
                                    }

                                    for (int g = 0; g < numLodLevels; ++g) {
                                        geometries[g + 1] = ReadMyGeometry(in);
                                    }

                                    final RawFeature rawFeature = new RawFeature(mapLayer, routePoints, theProps0,
                                            lodLevels,
                                            geometries);

                                    final String levelId = theProps0.get("LEVEL_ID");

                                    if (levelId == null) {
                                        rootRawFeatures.add(rawFeature);
                                    } else {
                                        List<RawFeature> list = levels2RawFeatures.get(levelId);
                                        if (list == null) {
                                            list = new ArrayList<>();
                                            levels2RawFeatures.put(levelId, list);
                                        }
                                        list.add(rawFeature);

                                        // In the binary Levels layer the ordinal comes from the
                                        // ORDINAL string property of each feature that has a
                                        // LEVEL_ID.
                                        if (isLevels) {
                                            final String ordinalStr = theProps0.get("ORDINAL");
                                            if (ordinalStr != null) {
                                                final int ordinal = Integer.parseInt(ordinalStr);
                                                levels2Ordinals.put(levelId, ordinal);
                                            }
                                        }
                                    }
                                }
                            }

                            in.close();
                            bin.close();
                            is.close();
                        } catch (IOException e) {
                            Utils.Log ("Load binary: " + e.toString ());
                        }
                    }
                }
            }

            // Several LEVEL_IDs may map to one ordinal and are merged; features whose LEVEL_ID has
            // no known ordinal are dropped.
            final SparseArray<List<RawFeature>> rawFeatures = new SparseArray<>();
            for (Map.Entry<String, List<RawFeature>> entry: levels2RawFeatures.entrySet()) {
                final String level = entry.getKey();
                final Integer ordinal = levels2Ordinals.get(level);
                if (ordinal == null) continue;
                List<RawFeature> list0 = entry.getValue();
                List<RawFeature> list1 = rawFeatures.get (ordinal);
                if (list1 == null) {
                    list1 = new ArrayList<>();
                    rawFeatures.put (ordinal, list1);
                }
                for (RawFeature rf: list0) {
                    list1.add (rf);
                }
            }

            final HashMap<String, MySuiteObj> suites = new HashMap<>();

            m_titleFieldsForMapLayer = titleFieldsForMapLayer;
            m_featureObjects = new ArrayList<>();
            m_featuresAtRoutePoints = new HashMap<>();
            m_featureIdsForOrdinals = new SparseArray<>();
            m_zoneIdsForOrdinals = new SparseArray<>();
            final int size = rawFeatures.size();
            // SparseArray keys ascend, so feature indices are assigned floor by floor in ascending
            // ordinal order.
            for (int i = 0; i < size; ++i) {
                final int ordinal = rawFeatures.keyAt(i);
                proceedFeatures (rawFeatures.get(ordinal), ordinal, suites, m_titleFieldsForMapLayer, zIndexComparator);
                proceedFeatures (rootRawFeatures, ordinal, suites, m_titleFieldsForMapLayer, zIndexComparator);
            }

            // Applied only after every feature exists, so each suite member is linked to the full
            // merged set of route points.
            for (MySuiteObj obj: suites.values()) {
                obj.apply (m_featuresAtRoutePoints);
            }
        }

        loadNav();

        // A JSON array of objects with "cat" and "keywords"; keywords are lowercased to match the
        // lowercased query in search.
        final JSONArray cats = LoadArray_ (m_folder.file("CategoryKeywords.txt"));

        if (cats != null) {
            final int size = cats.length();
            for (int i = 0; i < size; ++i) {
                final JSONObject o = cats.optJSONObject(i);
                final String cat = o.optString("cat");
                final JSONArray keywords = o.optJSONArray("keywords");
                final int count = keywords.length();
                final List<String> s = new ArrayList<>(count);
                for (int k = 0; k < count; ++k) {
                    s.add (keywords.optString(k).toLowerCase());
                }
                m_categoryKeywords.add (new MyCategoryKeywords(cat, s));
            }
        }

        measure1.step("Initialization done");
    }

    /**
     * Reads a type code and then its geometry: 0 means no geometry (null); 1 to 4 are point, line
     * string, multi-line string and polygon; any other value must be 5, a multipolygon.
     */
    private MyGeometry ReadMyGeometry (DataInputStream in) throws IOException
    {
        final MyGeometry rc;

        final int type = in.readInt();
        switch (type) {
            case 0: return null;
            case 1: rc = new MyGeometryPoint(in); break;
            case 2: rc = new MyGeometryLineString(in); break;
            case 3: rc = new MyGeometryMultiLineString(in); break;
            case 4: rc = new MyGeometryPolygon(in); break;
            default: Assert.assertEquals(type, 5); rc = new MyGeometryMultiPolygon(in); break;
        }
        rc.buildBounds();
        return rc;
    }

    public interface EnumerateFeaturesCallback
    {
        boolean onEnumeratingFeature (int featureIndex, String mapLayer, Map<String, String> theProps);
    }

    /**
     * Visits the ordinal's features in descending zIndex order until the callback returns true.
     */
    public void enumerateFeatures (int ordinal, EnumerateFeaturesCallback callback)
    {
        final List<Integer> fids = m_featureIdsForOrdinals.get(ordinal);
        if (fids == null) return;
        for (Integer i: fids) {
            final MyFeatureObject feature = m_featureObjects.get(i);
            final Map<String, String> theProps = feature.m_theProps;
            final String mapLayer = feature.m_mapLayer;
            final boolean shouldStop = callback.onEnumeratingFeature (i, mapLayer, theProps);
            if (shouldStop) break;
        }
    }

    /**
     * Folder and nav index are set before the task starts because initialize and loadNav read them
     * on the worker thread.
     */
    public void initializeAsync (AbstractFolder folder,
                                 Map<String, String[]> titleFieldsForMapLayer,
                                 int navIndex,
                                 InitializationCallback callback)
    {
        m_navIndex = navIndex;
        m_folder = folder;
        final InitializeTask task = new InitializeTask(titleFieldsForMapLayer, callback);
        task.execute();
    }

    public int getNavIndex ()
    {
        return m_navIndex;
    }

    /**
     * Returns true without reloading when the index is unchanged, and false while a route task is
     * running, since it would replace m_navigation under that task.
     */
    public boolean setNavIndex (int index)
    {
        if (m_navIndex == index) return true;
        if (m_hasTask) return false;
        m_navIndex = index;
        loadNav();
        return true;
    }

    public void setGoogleApiKey (String key)
    {
        if (key != null) {
            m_googleNavigation = new GoogleNavigation(key);
        } else {
            m_googleNavigation = null;
        }
    }

    /**
     * Uses Routes.jbin when its stream is available, otherwise Routes.json. After a read error the
     * previous m_navigation is kept, which after initialize is null.
     */
    private void loadNav ()
    {
        final InputStream is = m_folder.file("Routes.jbin").getInputStream();
        if (is != null) {
            final BufferedInputStream bin = new BufferedInputStream(is);
            final DataInputStream in = new DataInputStream(bin);
            try {
                m_navigation = new Navigation(in, m_navIndex);
                in.close();
                bin.close();
            } catch (IOException e) {
                Utils.Log ("Filed load navigation: " + e.toString ());
            }
        } else {
            final JSONObject navigationJson = LoadDictionary_ (m_folder.file("Routes.json"));
            if (navigationJson != null) {
                m_navigation = new Navigation(navigationJson, m_navIndex);
            }
        }
    }

    /**
     * Draws the current ordinal's features in descending zIndex order: every level-of-detail
     * geometry with its zoom range, then an icon marker and a title label at the center of the
     * base geometry. Features without a base geometry get no markers.
     */
    private void createOverlays ()
    {
        final List<Integer> fids = m_featureIdsForOrdinals.get(m_ordinal);
        if (fids == null) return;

        for (Integer featureIndex: fids) {
            final MyFeatureObject feature = m_featureObjects.get(featureIndex);
            final Map<String, String> theProps = feature.m_theProps;
            final String mapLayer = feature.m_mapLayer;

            final String[] titles = m_titleFieldsForMapLayer.get(mapLayer);
            final String title = GetT_(theProps, titles, 0);
            final String subtitle = GetT_(theProps, titles, 1);

            Assert.assertTrue((feature.m_lodLevels == null && feature.m_geometries.length == 1)
                    || feature.m_geometries.length == feature.m_lodLevels.length + 1);

            int pinHeight = 0;

            {
                int counter = 0;
                // Upper zoom bound for the base geometry; each later geometry's range ends where
                // the previous one starts.
                float lastLevel = +100000;

                for (MyGeometry g : feature.m_geometries) {
                    // With thresholds {18,16} the three geometries get ranges [18,100000), [16,18)
                    // and [-1,16); without thresholds the single geometry gets [-1,100000).
                    final float level = feature.m_lodLevels != null && counter < feature.m_lodLevels.length ? feature.m_lodLevels[counter] : -1;
                    if (g != null) {
                        g.render(mapLayer, theProps, this, feature.m_zIndex, level, lastLevel);
                    }
                    lastLevel = level;
                    ++counter;
                }

                if (feature.m_geometries[0] == null) continue;
                final Mathe.MapPoint center = new Mathe.MapPoint(0);
                feature.m_geometries[0].bounds().getCenter(center);

                {
                    final IconOptions iconOptions;
                    if (m_delegate != null) {
                        iconOptions = m_delegate.getIconOptions(mapLayer, theProps);
                    } else {
                        iconOptions = null;
                    }
                    if (iconOptions != null) {
                        // Anchor offsets are zero, with the callout at half the bitmap width.
                        final PinInfo pinInfo = new PinInfo(iconOptions.m_bitmap,
                                0,
                                0,
                                iconOptions.m_bitmap.getWidth() * 0.5f,
                                0);
                        final Location pinLocation = new Location(this, featureIndex, new Coordinate3D(center, m_ordinal), null, null);
                        final IMarker marker = m_map.addMarker(
                                iconOptions.m_priority,
                                pinLocation,
                                pinInfo,
                                title,
                                subtitle,
                                false,
                                iconOptions.m_minZoomLevel,
                                iconOptions.m_maxZoomLevel,
                                false,
                                s_thisIsIcon);

                        pinHeight = iconOptions.m_bitmap.getHeight();
                        m_markers.add(marker);
                    }
                }

                if (title != null && !title.isEmpty()) {
                    final TextOptions textOptions;
                    if (m_delegate != null) {
                        textOptions = m_delegate.getTextOptions(mapLayer, theProps);
                    } else {
                        textOptions = null;
                    }

                    final TextOptions textOptions0 = textOptions != null ? textOptions :
                            new TextOptions(20.0f, 0xFF000000, 0, -1, 200, 0, 0, 0, null);
                    final Bitmap bitmap = Utils.CreateBitmapForText(
                            title,
                            textOptions0.m_fontSize,
                            textOptions0.m_textColor,
                            null,
                            0,
                            textOptions0.m_backgroundColor,
                            textOptions0.m_paddingHorizontal,
                            textOptions0.m_paddingVertical,
                            textOptions0.m_typeface);
                    // The label is offset by half of its height plus the icon height, so a
                    // 20-pixel label beside a 40-pixel icon gets 30.
                    final PinInfo pinInfo = new PinInfo(bitmap,
                            0,
                            (bitmap.getHeight() + pinHeight) * 0.5f,
                            bitmap.getWidth() * 0.5f,
                            0);
                    final Location pinLocation = new Location(this, featureIndex, new Coordinate3D(center, m_ordinal), null, null);
                    final IMarker marker = m_map.addMarker(textOptions0.m_priority,
                            pinLocation,
                            pinInfo,
                            title,
                            subtitle,
                            false,
                            textOptions0.m_minZoomLevel,
                            textOptions0.m_maxZoomLevel,
                            false,
                            s_thisIsLabel);
                    m_markers.add(marker);
                }
            }
        }
    }

    public boolean routeExists (String routeId)
    {
        final RouteObject route = m_routes.get(routeId);
        return route != null;
    }

    /**
     * With dropAll false the shapes are removed but the entry is kept for redrawing; the public
     * overload removes both.
     */
    private void dropRoute (String routeId, boolean dropAll)
    {
        final RouteObject route = m_routes.get (routeId);
        if (route != null) {
            route.dropAll();
            if (dropAll) m_routes.remove (routeId);
        }
    }

    private void dropMark (String markId, boolean dropAll)
    {
        final MarkObject mark = m_marks.get (markId);
        if (mark != null) {
            mark.dropAll(this);
            if (dropAll) m_marks.remove(markId);
        }
    }

    public void dropMark (String markId)
    {
        dropMark (markId, true);
    }

    public void dropRoute (String routeId)
    {
        dropRoute (routeId, true);
    }

    /**
     * Replaces any mark with the same id and draws it immediately, using the current zoom as the
     * level-of-detail level.
     */
    public void createMark (Location location, int color, float lineWidth, int pinColor, boolean select, String markId, int zOrder)
    {
        dropMark (markId);
        final MarkObject mark = new MarkObject(location, color, lineWidth, pinColor, zOrder);
        mark.update (this, select, m_map.getZoom());
        m_marks.put (markId, mark);
    }

    /**
     * Replaces any route with the same id and draws its runs on the current ordinal.
     */
    public void createRoute (List<Coordinate3D> path, IndoorPolylineOptions options, String routeId)
    {
        dropRoute(routeId);

        final RouteObject route = new RouteObject(path, options);
        route.update (this);
        m_routes.put (routeId, route);
    }

    public interface SetZoomLevelsCallback
    {
        void onMarker (String mapLayer, Map<String, String> props, boolean isIcon, float[] levels);
    }

    /**
     * levels is reused for each marker as [min, max]; the callback may overwrite both, and the
     * values are written back. Mark pins and markers without a feature are skipped, and visibility
     * is then recomputed whether or not the map is in overlay mode.
     */
    public void setZoomLevels (SetZoomLevelsCallback callback)
    {
        final float[] levels = new float[2];

        // let the callback reassign the zoom levels of every feature marker
        for (IMarker marker: m_markers) {
            final IMarker.MyAnnotationObj annotationObj = marker.getAnnotationObject();
            if (annotationObj == null || annotationObj.m_type == s_thisIsNone) continue;
            final int featureIndex = annotationObj.m_location.m_featureIndex;
            if (featureIndex < 0) {
                continue;
            }
            final String mapLayer = mapLayerForFeature (featureIndex);
            final Map<String, String> props = propsForFeature (featureIndex);
            final boolean isIcon = annotationObj.m_type == s_thisIsIcon;
            levels[0] = annotationObj.m_minZoomLevel;
            levels[1] = annotationObj.m_maxZoomLevel;
            callback.onMarker(mapLayer, props, isIcon, levels);
            annotationObj.m_minZoomLevel = levels[0];
            annotationObj.m_maxZoomLevel = levels[1];
        }

        m_map.getReadyToCalcRect();

        final float zoom = m_map.getZoom();
        updateAnnotationsVisibility (zoom);
    }

    /**
     * No-op for the current ordinal. Otherwise it removes every drawn shape and marker, keeping
     * the mark and route entries. For a valid ordinal it then draws the features, redraws marks
     * (unselected) and routes, notifies the delegate, and applies zoom visibility.
     */
    private void showOrdinal (int ordinal, boolean shouldForceUnfollow)
    {
        if (m_ordinal == ordinal) return;

        // Public calls switch off user tracking; the tracking-mode listener passes false so
        // tracking stays on.
        if (shouldForceUnfollow) m_map.setUserTrackingMode(0);

        for (MarkObject mark : m_marks.values()) {
            mark.dropAll(this);
        }
        for (RouteObject route : m_routes.values()) {
            route.dropAll();
        }
        if (m_onMapPolylines != null) {
            for (PolylineNZ line: m_onMapPolylines) {
                line.m_polyline.remove();
            }
            m_onMapPolylines.clear();
        }
        if (m_onMapPolygons != null) {
            for (PolygonNZ polygon: m_onMapPolygons) {
                polygon.m_polygon.remove();
            }
            m_onMapPolygons.clear();
        }
        if (m_markers != null) {
            for (IMarker marker: m_markers) {
                marker.remove();
            }
            m_markers.clear();
        }

        m_ordinal = ordinal;

        // Current zoom, used to choose each mark's level-of-detail geometry.
        final float level = m_map.getZoom ();

        if (m_ordinal != kPC_IndoorMapInvalidLevel) {
            if (m_onMapPolygons == null) {
                m_onMapPolygons = new ArrayList<>();
            }
            if (m_onMapPolylines == null) {
                m_onMapPolylines = new ArrayList<>();
            }

            if (m_markers == null) {
                m_markers = new ArrayList<>();
            }

            createOverlays();

            for (MarkObject mark: m_marks.values()) {
                mark.update (this, false, level);
            }
            for (RouteObject route: m_routes.values()) {
                route.update (this);
            }

            if (m_delegate != null) {
                m_delegate.onLevelLoaded (m_ordinal);
            }

            m_map.getReadyToCalcRect ();

            final float zoom = m_map.getZoom();

            updatePolygonsVisibility (zoom);
            updatePolylinesVisibility (zoom);

            if (m_map.isOverlayMode()) {
                updateAnnotationsVisibility (zoom);
            }
        }
    }

    public void showOrdinal (int ordinal)
    {
        showOrdinal (ordinal, true);
    }

    /**
     * Route point set linked to the location's feature; null for a negative or out-of-range index,
     * or a feature with no route points.
     */
    Set<Integer> getNavPoints (Location location)
    {
        if (location.m_featureIndex >= 0 && location.m_featureIndex < m_featureObjects.size()) {
            return m_featureObjects.get(location.m_featureIndex).m_routePointsSet;
        }
        return null;
    }

    /**
     * App-supplied styling, instructions and event handling; methods returning null options
     * suppress the corresponding drawing.
     */
    public interface Delegate
    {
        FeatureOptions getFeatureOptions (String mapLayer, Map<String, String> props);

        IconOptions getIconOptions (String mapLayer, Map<String, String> props);

        String getInstruction (Manager.Location location);

        String getInstruction (List<FeatureParams> features, int ordinal);

        PinInfo getPinInfo (int pinColor);

        IndoorPolygonOptions getPolygonOptions (String mapLayer, Map<String, String> props);

        IndoorPolylineOptions getPolylineOptions (String mapLayer, Map<String, String> props);

        TextOptions getTextOptions (String mapLayer, Map<String, String> props);

        boolean isPointInsideVenue (Manager.Location location, boolean isDestination, boolean basedOnVisualDebug);

        void onLevelLoaded (int ordinal);

        void onLongPress (Manager.Location location);

        void onShortClick (Mathe.MapPoint point);
    }

    /**
     * Requires loaded venue geometry; CalcRouteTask checks this before calling.
     */
    public final boolean isPointInsideVenue (Mathe.MapPoint point)
    {
        return m_venueGeometry.contains (point);
    }

    /**
     * Half-open range check: a shape with range [16,18) is shown at zoom 16 and 17.9, and hidden
     * at 18.
     */
    private void updatePolygonsVisibility (float level)
    {
        if (m_onMapPolygons == null) return;

        for (PolygonNZ value: m_onMapPolygons) {
            final boolean isVisible = value.m_zFrom <= level && level < value.m_zTo;
            m_map.updateVisibility (value.m_polygon, isVisible);
        }
    }

    private void updatePolylinesVisibility (float level)
    {
        if (m_onMapPolylines == null) return;

        for (PolylineNZ value: m_onMapPolylines) {
            final boolean isVisible = value.m_zFrom <= level && level < value.m_zTo;
            m_map.updateVisibility (value.m_polyline, isVisible);
        }
    }

    /**
     * Hides markers outside their zoom range or without an on-screen rectangle, then resolves
     * overlaps in the sorted order. Markers flagged always visible neither hide others nor are
     * hidden by overlap.
     */
    private void updateAnnotationsVisibility (float level)
    {
        ensureMarkersSorted();
        if (m_markers == null) return;
        final int len = m_markers.size();
        if (len == 0) return;

        final boolean[] hidden = new boolean[len];
        final RectF[] frames = new RectF[len];
        int counter = 0;
        for (IMarker marker: m_markers) {
            frames[counter] = new RectF();

            final IMarker.MyAnnotationObj annotationObj = marker.getAnnotationObject();
            hidden[counter] = level < annotationObj.m_minZoomLevel || level > annotationObj.m_maxZoomLevel
                    || !m_map.getRect(marker, frames[counter]);

            ++counter;
        }

        // a visible marker hides the overlapping markers in front of it in the list
        for (int i = len - 1; i >= 0; --i) {
            // Later markers in sorted order win: with A, B, C all visible and only B and C
            // overlapping, C hides B and A stays visible.
            if (hidden[i]) continue;
            if (m_markers.get(i).getAnnotationObject().m_isAlwaysVisible) continue;
            final RectF frame = frames[i];
            for (int j = i - 1; j >= 0; --j) {
                if (hidden[j]) continue;
                if (m_markers.get(j).getAnnotationObject().m_isAlwaysVisible) continue;
                final RectF frame1 = frames[j];
                if (RectF.intersects(frame, frame1)) {
                    hidden[j] = true;
                }
            }
        }
        int i = 0;
        for (IMarker marker: m_markers) {
            marker.setVisible (!hidden[i]);
            ++i;
        }
    }

    /**
     * A null location removes the user mark. Otherwise the existing mark is moved, or one is
     * created with a transparent color, so it gets a pin rather than an outline. The map is told
     * of the location only when the pin exists, that is, when the location is on the shown
     * ordinal.
     */
    public void setUserLocation (Location location, float heading)
    {
        m_userLocation = location;

        if (m_userLocation == null) {
            dropMark (s_userLocationId);
        } else {
            if (!setMarkLocation (s_userLocationId, location)) {
                createMark (location, Color.TRANSPARENT, 0, 0, false, s_userLocationId, kIgnoreIntersectionsZIndex);
            }
            if (m_marks.get(s_userLocationId).m_pin != null) {
                m_map.onUserLocation (location, heading);
            }
        }
    }

    public final void setOnChangedUserTrackingModeListener (IMap.OnChangedUserTrackingModeListener listener)
    {
        m_userOnChangedUserTrackingModeListener = listener;
    }

    public Location markLocation (String markId)
    {
        final MarkObject mark = m_marks.get(markId);
        return mark == null ? null : mark.m_location;
    }

    /**
     * Moves an existing mark and redraws it; returns false when no mark has that id.
     */
    public boolean setMarkLocation (String markId, Location location)
    {
        final MarkObject mark = m_marks.get (markId);
        if (mark != null) {
            mark.m_location = location;
            mark.update (this, false, m_map.getZoom());
            return true;
        }
        return false;
    }
}
