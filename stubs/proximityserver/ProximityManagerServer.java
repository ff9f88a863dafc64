/*
 * Stand-in for the proximity SDK's manager server (com.rennetec.library.ServerAdapter), which can't be had here.
 * HTTPS on 127.0.0.1 with a self-signed certificate made at start (keytool); trustStore() is a PKCS12 store
 * holding only that certificate, for the caller's own SSL settings. It checks Basic auth against its clients and
 * answers the api/v2 routes (index.php?route=...) from the data it holds (manager-data.json beside this file):
 * applications/<appId>, geofences, wifinetworks; POST beacon_discovery (an unknown beacon is registered under a
 * new id), geofence_discovery, tag_discovery, wifinetwork_discovery, track (payload=<JSON array>, recorded).
 * Every request is recorded as route + parameters.
 */
package proximityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProximityManagerServer {
    public static final String PASSWORD = "proximity";
    private final HttpsServer server;
    private final JSONObject data;
    /** Each request: its route and its query and form parameters. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /** Each tracking record posted to the track route. */
    public final List<JSONObject> trackRecords = new CopyOnWriteArrayList<>();

    private static File keyStore;
    private static File trustStore;

    // One certificate for all the stand-ins of a run
    private static synchronized void makeCertificate() throws Exception {
        if (keyStore != null) return;
        File dir = Files.createTempDirectory("proximityserver").toFile();
        File cert = new File(dir, "server.cer");
        keyStore = new File(dir, "server.p12");
        trustStore = new File(dir, "trust.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-keystore", keyStore.getPath());
        keytool("-exportcert", "-alias", "server", "-keystore", keyStore.getPath(), "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-keystore", trustStore.getPath());
    }

    public ProximityManagerServer(JSONObject data) throws Exception {
        this.data = data;
        makeCertificate();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public static JSONObject loadData(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] cmd = new String[args.length + 5];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        cmd[args.length + 1] = "-storepass";
        cmd[args.length + 2] = PASSWORD;
        cmd[args.length + 3] = "-storetype";
        cmd[args.length + 4] = "PKCS12";
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static File trustStore() {
        return trustStore;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return into;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    private boolean authorized(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return false;
        String[] user = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JSONObject clients = data.optJSONObject("clients");
        return user.length == 2 && clients != null && user[1].equals(clients.optString(user[0], null));
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<>());
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            parseForm(body.toString(StandardCharsets.UTF_8), params);
        }
        requests.add(params);
        String route = params.getOrDefault("route", "");
        try {
            if (!authorized(ex)) {
                send(ex, 401, new JSONObject().put("status", 401));
            } else {
                send(ex, 200, answer(route, params));
            }
        } catch (JSONException e) {
            send(ex, 500, new JSONObject());
        }
    }

    private static void send(HttpExchange ex, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String route, Map<String, String> params) throws JSONException {
        if (route.startsWith("api/v2/applications/")) {
            JSONObject app = data.getJSONObject("applications").optJSONObject(route.substring("api/v2/applications/".length()));
            if (app == null) return new JSONObject().put("status", "404");
            return new JSONObject(app.toString()).put("status", "200");
        }
        switch (route) {
            case "api/v2/geofences":
                return new JSONObject().put("geofences", data.getJSONArray("geofences"));
            case "api/v2/wifinetworks":
                return new JSONObject().put("wifinetworks", data.getJSONArray("wifinetworks"));
            case "api/v2/beacon_discovery":
                return found("beacon", registerBeacon(params));
            case "api/v2/geofence_discovery":
                return found("fence", find("geofences", "id", params.get("id")));
            case "api/v2/wifinetwork_discovery":
                return found("wifi", find("wifinetworks", "id", params.get("id")));
            case "api/v2/tag_discovery":
                return found("tag", find("tags", "code", params.get("code")));
            case "api/v2/track":
                JSONArray records = new JSONArray(params.get("payload"));
                for (int i = 0; i < records.length(); i++) trackRecords.add(records.getJSONObject(i));
                return new JSONObject().put("status", 200);
            default:
                return new JSONObject().put("status", 400);
        }
    }

    private static JSONObject found(String name, JSONObject item) throws JSONException {
        return item == null ? new JSONObject().put("status", 204) : new JSONObject().put("status", 200).put(name, item);
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }

    private static String uuid(String uuid) {
        return uuid.replace("-", "").toLowerCase(java.util.Locale.ROOT);
    }

    // A beacon is known by uuid, major and minor; one not yet known is registered under the next id
    private synchronized JSONObject registerBeacon(Map<String, String> params) throws JSONException {
        JSONArray beacons = data.getJSONArray("beacons");
        int nextId = 1;
        for (int i = 0; i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            if (uuid(b.getString("uuid")).equals(uuid(params.get("uuid"))) && String.valueOf(b.getInt("major")).equals(params.get("major"))
                    && String.valueOf(b.getInt("minor")).equals(params.get("minor"))) {
                return b;
            }
            nextId = Math.max(nextId, b.getInt("id") + 1);
        }
        JSONObject b = new JSONObject().put("id", nextId).put("uuid", params.get("uuid"))
                .put("major", Integer.parseInt(params.get("major"))).put("minor", Integer.parseInt(params.get("minor")))
                .put("name", params.getOrDefault("name", ""));
        beacons.put(b);
        return b;
    }
}
