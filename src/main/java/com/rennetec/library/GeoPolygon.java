/*
 * Parses a GeoJSON Polygon or MultiPolygon geometry and answers point-in-polygon queries against
 * it. The constructor keeps the type and the raw coordinates, and containsPoint runs the ring test
 * on one polygon or on each polygon of a MultiPolygon, reading pairs as [longitude, latitude] in
 * GeoJSON order.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoPolygon implements Serializable {

    private String type;
    private JSONArray coordinates;

    public GeoPolygon(Context applicationContext, String geometryJSON) throws JSONException {
        // A polygon is always represented by a Geometry object.
        // A Geometry can be any one of the following seven types: Point, LineString, Polygon, MultiPoint,
        // MultiLineString, MultiPolygon,and GeometryCollection.

        // Test if there is a GeoJSON Object to Process
        if (geometryJSON == null) { throw new InvalidParameterException("ProximityPolygon: geometry is null."); }

        // The type is checked before coordinates are read, so an unsupported geometry fails with
        // InvalidParameterException; a missing type or coordinates key throws JSONException.
        JSONObject json = new JSONObject(geometryJSON);
        type = json.getString("type");
        validateType(applicationContext);
        coordinates = json.getJSONArray("coordinates");
    }

    private void validateType(Context applicationContext) {
        if (!type.equalsIgnoreCase("Polygon") && !type.equalsIgnoreCase("MultiPolygon")) {
            Logger.logError(applicationContext, "ProximitySDK", "proximityPolycon: Invalid type" + type);
            throw new InvalidParameterException("Invalid type " + type);
        }
    }

    // Ray casting test; each ring toggles the result when the point lies inside it
    private boolean isPointInRing(Context applicationContext, JSONArray ring, double x, double y) {

        boolean result = false;

        try {
            int num_rings = ring.length();

            for (int i = 0; i < num_rings; ++i) {
                JSONArray ringArray = ring.getJSONArray(i);
                int nvert =  ringArray.length();

                int i1 = 0;
                // j trails i1 by one vertex and starts at the last one, so every edge, including
                // the closing edge from the last vertex to the first, is tested.
                for (int j = nvert - 1; i1 < nvert; j = i1++) {

                    JSONArray coordI = ringArray.getJSONArray(i1);
                    JSONArray coordJ = ringArray.getJSONArray(j);

                    double xI = coordI.getDouble(0);
                    double yI = coordI.getDouble(1);
                    double xJ = coordJ.getDouble(0);
                    double yJ = coordJ.getDouble(1);


                    // An edge counts when it straddles the horizontal line through the point and
                    // crosses it to the point's right; horizontal edges fail the straddle test, so
                    // the division never runs with yJ equal to yI. Example: for square
                    // (0,0),(4,0),(4,4),(0,4) and point (1,2), only the edges at x=4 and x=0
                    // straddle; 1<4 toggles, 1<0 does not, so the point is inside.
                    if ( (yI>y) != (yJ>y) && (x < (xJ - xI) * (y - yI) / (yJ - yI) + xI))
                        result = !result;
                }
            }
        } catch (Exception e) {
            // On malformed coordinates the error is logged and the parity reached so far is
            // returned.
            Logger.logError(applicationContext, "ProximitySDK", "proximityPolycon: isPointInPolygon: error: " + e.getMessage());
        }

        return result;
    }

    protected boolean containsPoint(Context applicationContext, double longitude, double latitude) {

        if (type.equalsIgnoreCase("Polygon")) {
            return isPointInRing(applicationContext, coordinates, longitude, latitude);
        } else { // MultiPolygon

            try {

                int numOfPolys = coordinates.length();

                for (int i = 0; i < numOfPolys; ++i) {

                    JSONArray poly = coordinates.getJSONArray(i);

                    // The first polygon that contains the point ends the search.
                    if (isPointInRing(applicationContext, poly, longitude, latitude))
                        return true;
                }
            } catch (JSONException e) {
                Logger.logError(applicationContext, "ProximitySDK", "proximityPolycon: isPointInPolygon: error: " + e.getMessage());
            }

        }

        return false;

    }

}
