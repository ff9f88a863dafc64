/*
 * Stand-in for the directions service that com.torreza's GoogleNavigation asks for a route's outdoor leg
 * (Google's Directions JSON form), which can't be had here. On 127.0.0.1, it answers
 * GET ?origin=..&destination=..&mode=walking&key=.. (each end "lat,lng" or "place_id:<id>", ids from the
 * places it is given) with one straight walking route: great-circle length, 1.4 m/s, one step,
 * encoded polylines. No key: REQUEST_DENIED; an end it can't place: NOT_FOUND.
 * GoogleNavigation is pointed at it by the system property torreza.directions.url = url().
 */
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DirectionsServer {
    private final HttpServer server;
    private final Map<String, double[]> places;

    /** @param places place id to {latitude, longitude} */
    public DirectionsServer(Map<String, double[]> places) throws IOException {
        this.places = places;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/directions/json";
    }

    public void stop() {
        server.stop(0);
    }

    private double[] place(String s) {
        if (s == null) return null;
        if (s.startsWith("place_id:")) return places.get(s.substring(9));
        final String[] ll = s.split(",");
        try {
            return new double[] {Double.parseDouble(ll[0]), Double.parseDouble(ll[1])};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        final double[] from = place(query.get("origin"));
        final double[] to = place(query.get("destination"));
        final String json;
        if (query.get("key") == null || query.get("key").isEmpty()) {
            json = "{\"status\":\"REQUEST_DENIED\",\"routes\":[]}";
        } else if (from == null || to == null) {
            json = "{\"status\":\"NOT_FOUND\",\"routes\":[]}";
        } else {
            final long meters = Math.round(distance(from, to));
            final String line = "{\"points\":\"" + encode(from, to).replace("\\", "\\\\") + "\"}";
            json = "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":" + line + ",\"legs\":[{"
                    + "\"distance\":{\"value\":" + meters + ",\"text\":\"" + meters + " m\"},"
                    + "\"duration\":{\"value\":" + Math.round(meters / 1.4) + "},"
                    + "\"steps\":[{\"html_instructions\":\"Walk " + meters + " m to the destination\","
                    + "\"polyline\":" + line + "}]}]}]}";
        }
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static double distance(double[] a, double[] b) {
        final double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
        final double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
        final double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Encoded polyline: per point, lat then lng as deltas of 1e-5 degrees, zig-zag, 5-bit chunks + 63. */
    private static String encode(double[]... points) {
        final StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            final long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long d : new long[] {lat - lastLat, lng - lastLng}) {
                long v = d < 0 ? ~(d << 1) : d << 1;
                while (v >= 0x20) {
                    sb.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                sb.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }
}
