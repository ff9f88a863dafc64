/*
 * Holds an indoor routing network loaded from a binary stream or from JSON: points, weighted links
 * per point, polygons tied to sets of network points, and per-level index ranges, with one travel
 * cost kept per link by speedIndex. getPath turns each location into candidate network points,
 * either from the manager or from the polygons containing or nearest it. It returns a direct
 * segment when both share a polygon, and otherwise runs MyDijkstra.Calc over every start/end pair
 * and keeps the shortest. getSteps then cuts that route into steps at level changes, and lengths
 * are scaled to meters by m_metersPerMapPoint.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The network holding all the links
 */
public class Navigation
{
    /**
     * Only streams whose leading int equals this are read; any other value logs and returns,
     * leaving the network fields at their defaults.
     */
    private static final int s_binNavVersion = 1;

    /**
     * Reads sections in a fixed order (version, points, level point ranges, per-point links,
     * polygons, polygon point lists, level polygon ranges), so each section's count must be
     * present even when it is zero.
     */
    Navigation(DataInputStream input, int speedIndex) throws IOException
    {
        int version = input.readInt();
        if (version != s_binNavVersion)
        {
            Utils.Log("Wrong nav format");
            return;
        }

        // A count of zero or less leaves m_points null; the scale step below checks for that.
        int vertexCount = input.readInt();
        if (vertexCount > 0)
        {
            m_points = new ArrayList<Mathe.MapPoint>(vertexCount);
            Utils.ReadPointsTo(input, vertexCount, m_points);
        }

        // Each level entry is three ints: the ordinal, then the first point index and the number
        // of points on that level.
        int levelCount = input.readInt();
        if (levelCount > 0)
        {
            m_levelCoords = new SparseArray<>(levelCount);
            for (int i = 0; i < levelCount; ++i)
            {
                int ordinal = input.readInt();
                int a = input.readInt();
                int b = input.readInt();
                m_levelCoords.put(ordinal, Arrays.asList(a, b));
            }
        }

        int nodeCount = input.readInt();
        if (nodeCount > 0)
        {
            // One row per point, indexed like m_points; row i lists the links leaving point i.
            m_links = new MyDijkstra.Info[nodeCount][];
            for (int i = 0; i < nodeCount; ++i)
            {
                int linkCount = input.readInt();
                List<MyDijkstra.Info> infos = new ArrayList<MyDijkstra.Info>(linkCount);
                for (int j = 0; j < linkCount; ++j)
                {
                    int to = input.readInt();
                    // Each link stores count costs, one per speed; all are read even when unused
                    // so the stream stays aligned for the next link.
                    int count = input.readInt();
                    double d = -1.0;
                    for (int k = 0; k < count; ++k)
                    {
                        double val = input.readDouble();
                        // Keeps the cost at speedIndex, or the only one when count is 1; e.g.
                        // costs [4.0, 6.0] with speedIndex 1 give 6.0, while speedIndex 2 leaves d
                        // at -1.0.
                        if (k== speedIndex || count== 1)
                            d = val;
                    }
                    // A negative cost, including the -1.0 left when no value was picked, drops the
                    // link.
                    if (d >= 0.0)
                    {
                        MyDijkstra.Info info = new MyDijkstra.Info(to, d);
                        infos.add(info);
                    }
                }
                // The row length is the number of kept links, which can be smaller than linkCount.
                m_links[i] = infos.toArray(new MyDijkstra.Info[infos.size()]);
            }
        }

        // Without points the factor stays 1, so reported lengths remain in map units.
        m_metersPerMapPoint = 1.0;
        if (m_points != null && !m_points.isEmpty())
        {
            // One factor serves the whole network, taken at the latitude of point 0.
            final double latitude = Mathe.LatLngFromMapPoint(m_points.get(0)).latitude;
            m_metersPerMapPoint = Mathe.MetersPerMapPointAtLatitude(latitude);
        }

        m_polys = Utils.ReadLineStrings(input);
        // Bounds are built once here, before contains and dist2Point are used in getNearestRects.
        for (Utils.MyLineString mls : m_polys)
            mls.buildBounds();

        // For each polygon, the point indices that join it to the network; getPath uses them as
        // route start and end candidates.
        int polyPointCount = input.readInt();
        if (polyPointCount > 0)
        {
            m_polyPoints = new int[polyPointCount][];
            for (int i = 0; i < polyPointCount; ++i)
            {
                int pointCount = input.readInt();
                int[] polyPoints = new int[pointCount];
                m_polyPoints[i] = polyPoints;
                for (int j = 0; j < pointCount; ++j)
                {
                    int point  = input.readInt();
                    polyPoints[j] = point;
                }
            }
        }

        // Same three-int layout as the level point ranges, but the range indexes m_polys.
        int polyModelLevels = input.readInt();
        if (polyModelLevels > 0)
        {
            m_levelPolys = new SparseArray<>();
            for (int i=0; i<polyModelLevels; ++i)
            {
                int ordinal = input.readInt();
                int origin = input.readInt();
                int count = input.readInt();
                m_levelPolys.put(ordinal, Arrays.asList(origin, count));
            }
        }
    }

    /**
     * Same data from JSON; polygon_points must have one entry per polygon and links one row per
     * point, which the asserts check. Without a links array m_links stays null.
     */
    Navigation(JSONObject json, int speedIndex)
    {
        JSONArray jsonCoordinates = json.optJSONArray("coordinates");
        m_points = Utils.ReadPoints(jsonCoordinates);

        JSONArray jsonPolygons = json.optJSONArray("polygons");
        m_polys = Utils.ReadLineStrings(jsonPolygons);
        for (Utils.MyLineString mls: m_polys)
            mls.buildBounds();

        JSONArray jsonPolygonPoints = json.optJSONArray("polygon_points");
        int polyCount = jsonPolygonPoints.length();
        Assert.assertEquals(polyCount, m_polys.size());
        m_polyPoints = new int[polyCount][];
        for (int i=0; i<polyCount; ++i)
        {
            JSONArray subArray = jsonPolygonPoints.optJSONArray(i);
            int subCount = subArray.length();
            int[] subPoints = new int[subCount];
            m_polyPoints[i] = subPoints;
            for (int j=0; j<subCount; ++j)
            {
                int val = subArray.optInt(j);
                subPoints[j] = val;
            }
        }

        JSONArray jsonLinks = json.optJSONArray("links");
        if (jsonLinks != null)
        {
            final int pointCount = jsonLinks.length();
            Assert.assertEquals(pointCount, m_points.size());
            m_links = new MyDijkstra.Info[pointCount][];
            for (int i = 0; i < pointCount; ++i)
            {
                JSONArray jsonPoint = jsonLinks.optJSONArray(i);
                final int linkCount = jsonPoint.length();
                List<MyDijkstra.Info> infos = new ArrayList<MyDijkstra.Info>(linkCount);
                for (int j = 0; j < linkCount; ++j)
                {
                    JSONObject jsonInfo = jsonPoint.optJSONObject(j);
                    double d;
                    Object jsonDObj = jsonInfo.opt("d");
                    // "d" is either one cost for every speed or an array indexed by speedIndex.
                    if (jsonDObj instanceof Number)
                        d = ((Number)jsonDObj).doubleValue();
                    else
                    {
                        Assert.assertTrue(jsonDObj instanceof JSONArray);
                        JSONArray jsonD = (JSONArray)jsonDObj;
                        // An index past the array end gives NaN, which fails the test below and is
                        // logged like a negative cost.
                        d = jsonD.optDouble(speedIndex);
                    }
                    if (d >= 0.0)
                    {
                        MyDijkstra.Info info = new MyDijkstra.Info(jsonInfo.optInt("i"), d);
                        infos.add(info);
                    }
                    else {
                        Utils.Log("Negative d = " + d);
                    }
                }
                m_links[i] = infos.toArray(new MyDijkstra.Info[infos.size()]);
            }
        }

        m_metersPerMapPoint = 1.0;
        if (!m_points.isEmpty())
        {
            final double latitude = Mathe.LatLngFromMapPoint(m_points.get(0)).latitude;
            m_metersPerMapPoint = Mathe.MetersPerMapPointAtLatitude(latitude);
        }

        m_levelCoords = CR_(json, "level_coords");
        m_levelPolys = CR_(json, "level_polys");
    }

    /**
     * Reads a map from level ordinal to its [origin, count] range.
     */
    static SparseArray<List<Integer>> CR_(JSONObject json, String key)
    {
        JSONObject jsonLL = json.optJSONObject(key);
        final int levelCount = jsonLL.length();
        SparseArray<List<Integer>> levelRanges = new SparseArray<>(levelCount);
        final Iterator<String> jsonLLKeyIterator = jsonLL.keys();
        while (jsonLLKeyIterator.hasNext())
        {
            // Keys are decimal ordinal strings; e.g. "2": [10, 5] maps level 2 to indices 10
            // through 14.
            final String ordinalStr = jsonLLKeyIterator.next();
            JSONArray jsonMinMaxArray = jsonLL.optJSONArray(ordinalStr);
            int minMaxArrayLength = jsonMinMaxArray.length();
            Assert.assertEquals(minMaxArrayLength, 2);
            levelRanges.put(Integer.parseInt(ordinalStr), Arrays.asList(jsonMinMaxArray.optInt(0), jsonMinMaxArray.optInt(1)));
        }
        return levelRanges;
    }

    /**
     * Linear scan over the levels; returns the first ordinal whose range holds coord, or -1 when
     * none does. E.g. with level 2 at [10, 5], coord 14 gives 2 and coord 15 does not.
     */
    private int getOrdinal(int coord)
    {
        final int coordOrdinalCount = m_levelCoords.size();
        for (int i=0; i<coordOrdinalCount; ++i)
        {
            final int ordinal = m_levelCoords.keyAt(i);
            List<Integer> origin_count = m_levelCoords.get(ordinal);
            Assert.assertEquals(origin_count.size(), 2);
            final int origin = origin_count.get(0);
            final int count = origin_count.get(1);
            if (coord >= origin && coord < origin + count)
                return ordinal;
        }
        return -1;
    }

    /**
     * Copies one level's [origin, count] into outResults and returns true; an unknown ordinal
     * returns false and leaves outResults untouched. The assert checks that the range fits within
     * totalCount items.
     */
    private static boolean GetBoundsFor(SparseArray<List<Integer>> levelRanges, int totalCount, int ordinal, int[] outResults)
    {
        final List<Integer> origin_count = levelRanges.get(ordinal);
        if (origin_count == null)
            return false;
        Assert.assertEquals(origin_count.size(), 2);
        outResults[0] = origin_count.get(0);
        outResults[1] = origin_count.get(1);
        Assert.assertTrue(totalCount >= outResults[0] + outResults[1]);
        return true;
    }

    private boolean getBoundsForPointsOrdinal(int ordinal, int[] results)
    {
        return GetBoundsFor(m_levelCoords, m_points.size(), ordinal, results);
    }

    private boolean getBoundsForPolysOrdinal(int ordinal, int[] results)
    {
        return GetBoundsFor(m_levelPolys, m_polys.size(), ordinal, results);
    }

    /**
     * Appends, in ascending index order, every polygon of the given level that contains p2; if
     * none does, appends the single polygon nearest to it by dist2Point. An unknown level or one
     * with no polygons appends nothing.
     */
    void getNearestRects(Mathe.MapPoint p2, int ordinal, List<Integer> outIntersects)
    {
        int[] ofsLen = new int[2];
        boolean found = getBoundsForPolysOrdinal(ordinal, ofsLen);
        if (!found)
            return;
        Assert.assertEquals(m_polyPoints.length, m_polys.size());
        final int ofs1 = ofsLen[0];
        final int cou = ofsLen[1];
        final int ofs2 = ofs1 + cou;
        for (int i1=ofs1; i1<ofs2; ++i1)
        {
            Utils.MyLineString p = m_polys.get(i1);
            if (p.contains(p2))
            {
                outIntersects.add(i1);
            }
        }

        // The fallback tests the whole list, so callers pass an empty one.
        if (outIntersects.isEmpty())
        {
            double bestDist2 = Double.MAX_VALUE;
            int iBest = -1;
            for (int i1=ofs1; i1<ofs2; ++i1)
            {
                Utils.MyLineString p = m_polys.get(i1);
                double dist2 = p.dist2Point(p2);
                if (dist2 < bestDist2)
                {
                    iBest = i1;
                    bestDist2 = dist2;
                }
            }
            if (iBest != -1)
                outIntersects.add(iBest);
        }
    }

    /**
     * Merge-style walk that assumes both lists are sorted ascending; e.g. [2, 5, 9] and [4, 9]
     * step past 2<4, 5>4, 5<9, then 9 == 9 returns true. An empty list on either side returns
     * false.
     */
    static boolean Intersect_(List<Integer> m, List<Integer> n)
    {
        final int a = m.size();
        final int b = n.size();
        int i = 0;
        int j = 0;
        while (i != a && j != b)
        {
            int mi = m.get(i);
            final int nj = n.get(j);
            if (mi == nj)
                return true;
            if (mi < nj)
                ++i;
            else
                ++j;
        }
        return false;
    }

    /**
     * Returns Double.MAX_VALUE when no route exists, 0 for a one-point path, else the summed
     * straight segment lengths in map units rather than the link costs Dijkstra minimised. path is
     * filled by MyDijkstra.Calc.
     */
    private double findPath(int iFrom, int iTo, List<Integer> path)
    {
        final int n = m_points.size();
        Assert.assertTrue(iFrom < n);
        Assert.assertTrue(iTo < n);
        boolean found = MyDijkstra.Calc(m_links, iFrom, iTo, path);
        if (!found)
            return Double.MAX_VALUE;
        double pathLength = 0.0;
        final int m = path.size();
        if (m < 2)
            return 0.0;

        for (int i = 0; i<m-1; ++i)
        {
            Mathe.MapPoint p1 = m_points.get(path.get(i));
            Mathe.MapPoint p2 = m_points.get(path.get(i + 1));
            pathLength += Math.sqrt(Mathe.Dist2(p1, p2));
        }
        return pathLength;
    }

    /**
     * Starts a new step each time a route point's level differs from the current one; the closed
     * step keeps the waypoints gathered so far and their level. Its instruction comes from the
     * start feature if no route point was seen yet, else from the last route point. E.g. start on
     * level 0, points 3 and 4 on level 0, point 7 on level 1, end on level 1: steps (level 0:
     * start, p3, p4) then (level 1: p7, end).
     */
    public void getSteps(Manager manager, List<Integer> coordinates, Manager.Location startLocation, Manager.Location endLocation,
                         List<Manager.IndoorMapStep> results)
    {
        Assert.assertTrue(coordinates != null);

        final int startIndex = startLocation.m_coord3D.m_ordinal;
        int currentOrdinal = startIndex;

        List<Mathe.MapPoint> waypointList = new ArrayList<>();
        waypointList.add(startLocation.m_coord3D.m_coordinate);

        int numberOfCoords = 0;
        int instructionOnPoint = -1;
        for (int coord : coordinates)
        {
            // A point with no level gives -1, which also counts as a level change.
            final int newOrdinal = getOrdinal(coord);
            if (newOrdinal != currentOrdinal)
            {
                String instruction;
                if (numberOfCoords == 0)
                    instruction = manager.instructionForOrdinalAndFeatureIndex(newOrdinal, startLocation.m_featureIndex);
                else
                    instruction = manager.instructionForOrdinalAndWaypoint(newOrdinal, instructionOnPoint);
                List<Mathe.MapPoint> waypoints = new ArrayList<>(waypointList);
                Manager.IndoorMapStep step = new Manager.IndoorMapStep(instruction, waypoints, currentOrdinal);
                results.add(step);
                waypointList.clear();
                currentOrdinal = newOrdinal;
            }
            waypointList.add(m_points.get(coord));
            ++numberOfCoords;
            instructionOnPoint = coord;
        }

        // A level change between the last route point and the end location closes one more step.
        if (endLocation.m_coord3D.m_ordinal != currentOrdinal)
        {
            String instruction;
            if (numberOfCoords == 0)
                instruction = manager.instructionForOrdinalAndFeatureIndex(endLocation.m_coord3D.m_ordinal, startLocation.m_featureIndex);
            else
                instruction = manager.instructionForOrdinalAndWaypoint(endLocation.m_coord3D.m_ordinal, instructionOnPoint);
            List<Mathe.MapPoint> waypoints = new ArrayList<>(waypointList);
            Manager.IndoorMapStep step = new Manager.IndoorMapStep(instruction, waypoints, currentOrdinal);
            results.add(step);
            waypointList.clear();
        }

        // The last step always ends at the end location, on its level, with the delegate's
        // instruction for it.
        waypointList.add(endLocation.m_coord3D.m_coordinate);
        List<Mathe.MapPoint> waypoints = new ArrayList<>(waypointList);
        String instruction = manager.m_delegate.getInstruction(endLocation);
        Manager.IndoorMapStep step = new Manager.IndoorMapStep(instruction, waypoints, endLocation.m_coord3D.m_ordinal);
        results.add(step);
    }

    /**
     * outPathLength[0] receives the length in meters, or -1 with a null return when there are no
     * points or no route. Steps are appended only when a network route is found.
     */
    public List<Coordinate3D> getPath(Manager manager, Manager.Location where, Manager.Location target, double[] outPathLength,
                                      List<Manager.IndoorMapStep> steps)
    {
        if (m_points.isEmpty())
        {
            outPathLength[0] = -1.0;
            return null;
        }

        // A non-null set gives network points directly; null means the location is routed through
        // its nearby polygons plus a straight leg.
        final Set<Integer> whereRelevantPolyIndices = manager.getNavPoints(where);
        final Set<Integer> targetRelevantPolyIndices = manager.getNavPoints(target);

        Set<Integer> fromIndices = new HashSet<>();
        Set<Integer> toIndices = new HashSet<>();

        List<Integer> whereIndices = new ArrayList<>();
        List<Integer> targetIndices = new ArrayList<>();

        // Set to 1 when the location goes through polygons; such a location adds a straight leg to
        // each candidate length and is placed at that end of the result.
        int whereExtraPoint = 0;
        int targetExtraPoint = 0;

        // Left at (0, 0) when the manager supplies points; read only when the matching extra flag
        // is set, and the direct branch below needs both index lists non-empty, which means both
        // flags are set.
        Mathe.MapPoint where2 = new Mathe.MapPoint(0.0, 0.0);
        Mathe.MapPoint target2 = new Mathe.MapPoint(0.0, 0.0);

        if (whereRelevantPolyIndices != null)
        {
            fromIndices.addAll(whereRelevantPolyIndices);
        }
        else
        {
            ++whereExtraPoint;
            where2 = where.m_coord3D.m_coordinate;
            getNearestRects(where2, where.m_coord3D.m_ordinal, whereIndices);
        }

        if (targetRelevantPolyIndices != null)
        {
            toIndices.addAll(targetRelevantPolyIndices);
        }
        else
        {
            ++targetExtraPoint;
            target2 = target.m_coord3D.m_coordinate;
            getNearestRects(target2, target.m_coord3D.m_ordinal, targetIndices);
        }

        // Both locations lie in or nearest to one shared polygon, so the route is the straight
        // segment between them.
        if (Intersect_(whereIndices, targetIndices))
        {
            double straightDist = Math.sqrt(Mathe.Dist2(where2, target2));
            straightDist *= m_metersPerMapPoint;
            outPathLength[0] = straightDist;
            List<Coordinate3D> results = new ArrayList<>(2);
            results.add(where.m_coord3D);
            results.add(target.m_coord3D);
            return results;
        }

        // Every network point attached to a chosen polygon becomes a candidate.
        for (Integer i : whereIndices)
        {
            final int[] als = m_polyPoints[i];
            for (int a : als)
                fromIndices.add(a);
        }

        for (Integer j : targetIndices)
        {
            final int[] bls = m_polyPoints[j];
            for (int b : bls)
                toIndices.add(b);
        }

        List<Integer> bestPath = null;
        double bestPathLength = Double.MAX_VALUE;
        List<Integer> path = new ArrayList<Integer>();
        // Runs one search per start/end pair, so cost grows with the product of the set sizes.
        // path is cleared and reused; the best is copied because the next search overwrites it.
        for (int fromIndex : fromIndices)
        {
            for (int toIndex : toIndices)
            {
                path.clear();
                final double pathLength = findPath(fromIndex, toIndex, path);
                if (pathLength != Double.MAX_VALUE)
                {
                    Assert.assertEquals(path.get(0), (Integer)fromIndex);
                    Assert.assertEquals(path.get(path.size() - 1), (Integer)toIndex);
                    double extraDist = 0.0;
                    // Adds the straight legs from the start location to fromIndex and from toIndex
                    // to the target, so candidates are ranked by full length.
                    if (whereExtraPoint != 0)
                        extraDist += Math.sqrt(Mathe.Dist2(where2, m_points.get(fromIndex)));
                    if (targetExtraPoint != 0)
                        extraDist += Math.sqrt(Mathe.Dist2(target2, m_points.get(toIndex)));
                    if (pathLength + extraDist < bestPathLength)
                    {
                        bestPathLength = pathLength + extraDist;
                        bestPath = new ArrayList<Integer>(path);
                    }
                }
            }
        }

        if (bestPath == null)
        {
            outPathLength[0] = -1.0;
            return null;
        }

        getSteps(manager, bestPath, where, target, steps);

        // bestPathLength already includes the straight legs; it is converted to meters only here.
        outPathLength[0] = bestPathLength * m_metersPerMapPoint;
        List<Coordinate3D> results = new ArrayList<Coordinate3D>(bestPath.size() + whereExtraPoint + targetExtraPoint);

        if (whereExtraPoint != 0)
            results.add(where.m_coord3D);
        for (int coordIndex : bestPath)
        {
            Mathe.MapPoint coord = m_points.get(coordIndex);
            // Each network point takes its level from getOrdinal, -1 if it lies in no level range.
            Coordinate3D result = new Coordinate3D(coord, getOrdinal(coordIndex));
            results.add(result);
        }
        if (targetExtraPoint != 0)
            results.add(target.m_coord3D);
        return results;
    }

    /**
     * The points
     */
    private List<Mathe.MapPoint> m_points;

    /**
     * Polygons of all levels; m_levelPolys gives each level's contiguous index range into this
     * list.
     */
    private List<Utils.MyLineString> m_polys;

    /**
     * Indexed like m_polys; entry i lists the m_points indices linked to polygon i.
     */
    private int[][] m_polyPoints;

    /**
     * The Links or network
     */
    private MyDijkstra.Info[][] m_links;

    /**
     * The number of meters per map point
     */
    private double m_metersPerMapPoint = 1.0;

    /**
     * Level ordinal to [first index, count] into m_points.
     */
    private SparseArray<List<Integer>> m_levelCoords;
    /**
     * Level ordinal to [first index, count] into m_polys.
     */
    private SparseArray<List<Integer>> m_levelPolys;
}
