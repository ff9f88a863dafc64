package com.torreza.pc_indoormapoverlaylib;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.torreza.pc_indoormapoverlaylib.model.RoutePolyline;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outdoor leg of a route: asks a directions service (Google's JSON form) for a walking route.
 * The service's address is the system property "torreza.directions.url".
 */
public class GoogleNavigation
{
    static final String DIRECTIONS_URL_PROPERTY = "torreza.directions.url";
    private static final String s_defaultUrl = "https://maps.googleapis.com/maps/api/directions/json";

    private final String m_key;

    public GoogleNavigation(String key)
    {
        m_key = key;
    }

    private static String Place_(Manager.Location location) throws IOException
    {
        if (location.m_placeId != null) return "place_id:" + location.m_placeId;
        final Mathe.IndoorLatLng ll = Mathe.LatLngFromMapPoint(location.m_coord3D.m_coordinate);
        return URLEncoder.encode(ll.latitude + "," + ll.longitude, "UTF-8");
    }

    private static List<Mathe.MapPoint> MapPoints_(JSONObject polyline)
    {
        final List<LatLng> latLngs = new Gson().fromJson(polyline.toString(), RoutePolyline.class).getPointList();
        final List<Mathe.MapPoint> rc = new ArrayList<>(latLngs.size());
        for (LatLng ll : latLngs) {
            final Mathe.MapPoint p = new Mathe.MapPoint(0);
            Mathe.MapPointFromLatLng(ll.latitude, ll.longitude, p);
            rc.add(p);
        }
        return rc;
    }

    /**
     * @param durationAndLength receives the duration (s) in [0] and the length (m) in [1], as RouteResult takes them;
     *                          left as they are when no route is found
     * @return the route's points (outdoor: ordinal 0), or null
     */
    public List<Coordinate3D> getPath(Manager.Location from, Manager.Location to, int[] durationAndLength,
                                      List<Manager.IndoorMapStep> steps)
    {
        try {
            final String base = System.getProperty(DIRECTIONS_URL_PROPERTY, s_defaultUrl);
            final URL url = new URL(base + "?origin=" + Place_(from) + "&destination=" + Place_(to)
                    + "&mode=walking&key=" + URLEncoder.encode(m_key, "UTF-8"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            } finally {
                connection.disconnect();
            }
            final JSONObject json = new JSONObject(body.toString("UTF-8"));
            final JSONArray routes = json.optJSONArray("routes");
            if (!"OK".equals(json.optString("status")) || routes == null || routes.length() == 0) {
                Utils.Log("Directions: " + json.optString("status"));
                return null;
            }
            final JSONObject route = routes.getJSONObject(0);
            final JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
            final JSONArray jsonSteps = leg.getJSONArray("steps");
            for (int i = 0; i < jsonSteps.length(); ++i) {
                final JSONObject step = jsonSteps.getJSONObject(i);
                steps.add(new Manager.IndoorMapStep(step.optString("html_instructions"),
                        MapPoints_(step.getJSONObject("polyline")), 0));
            }
            final List<Coordinate3D> rc = new ArrayList<>();
            for (Mathe.MapPoint p : MapPoints_(route.getJSONObject("overview_polyline"))) {
                rc.add(new Coordinate3D(p, 0));
            }
            durationAndLength[0] = leg.getJSONObject("duration").getInt("value");
            durationAndLength[1] = leg.getJSONObject("distance").getInt("value");
            return rc;
        } catch (IOException | JSONException e) {
            Utils.Log("Directions: " + e);
            return null;
        }
    }
}
