package signalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the Signal content API (HTTPTask.URL_SERVER), on 127.0.0.1. It keeps what it is sent and
 * answers from it:
 * - a content manager's side: applications (API key, notice-and-choice setting), their activation rules and
 *   content files ({@link #putApplication}, {@link #putRule}, {@link #putContent});
 * - POST /devices registers a device of a known API key (403 otherwise) and hands it fresh access and secret
 *   keys; it grants no deployment licence;
 * - POST /activationRules and POST /events need the device's signature (headers sonic-access-key,
 *   sonic-timestamp and sonic-sig, the HMAC-SHA256 of the sorted "name:value\n" headers with the secret key,
 *   within 5 minutes): else 401. The first answers the application's rules, the second stores the events;
 * - GET /content/NAME answers a stored content file.
 */
public class SignalServer {

    private static final long MAX_CLOCK_SKEW = 5 * 60 * 1000;

    private final HttpServer server;
    private final Map<String, JSONObject> applications = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> rules = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>(); // by access key
    private final Map<String, byte[]> content = new ConcurrentHashMap<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();

    public SignalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL for HTTPTask.URL_SERVER. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void putApplication(String apiKey, boolean useNoticeAndChoice) throws Exception {
        applications.put(apiKey, new JSONObject().put("useNoticeAndChoice", useNoticeAndChoice));
        rules.put(apiKey, new CopyOnWriteArrayList<>());
    }

    public void putRule(String apiKey, JSONObject rule) {
        rules.get(apiKey).add(rule);
    }

    public void putContent(String name, byte[] bytes) {
        content.put(name, bytes);
    }

    /** The events devices sent, oldest first. */
    public List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (method.equals("GET") && path.startsWith("/content/") && content.containsKey(path.substring(9))) {
                send(exchange, 200, content.get(path.substring(9)));
            } else if (method.equals("POST") && path.equals("/devices")) {
                register(exchange, new JSONObject(body));
            } else if (method.equals("POST") && (path.equals("/activationRules") || path.equals("/events"))) {
                JSONObject device = verify(exchange);
                if (device == null) {
                    sendJson(exchange, 401, new JSONObject().put("message", "Bad signature"));
                } else if (path.equals("/events")) {
                    JSONArray sent = new JSONArray(body);
                    for (int i = 0; i < sent.length(); i++) {
                        events.add(sent.getJSONObject(i).put("deviceId", device.getString("deviceId")));
                    }
                    sendJson(exchange, 200, new JSONObject().put("received", sent.length()));
                } else {
                    sendJson(exchange, 200, new JSONObject().put("activationRules", new JSONArray(rules.get(device.getString("applicationGuid")))));
                }
            } else {
                sendJson(exchange, 404, new JSONObject().put("message", "Not found"));
            }
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void register(HttpExchange exchange, JSONObject request) throws Exception {
        String apiKey = request.optString("applicationGuid");
        JSONObject application = applications.get(apiKey);
        if (application == null || !"ANDROID".equals(request.optString("deviceTypeAlias")) || request.optString("uuid").isEmpty()) {
            sendJson(exchange, 403, new JSONObject().put("message", "Unknown API key"));
            return;
        }
        JSONObject device = new JSONObject()
                .put("deviceId", request.getString("uuid"))
                .put("applicationGuid", apiKey)
                .put("accessKey", UUID.randomUUID().toString())
                .put("secretKey", UUID.randomUUID().toString());
        devices.put(device.getString("accessKey"), device);
        sendJson(exchange, 200, new JSONObject(device.toString())
                .put("deploymentLicense", false)
                .put("useNoticeAndChoice", application.getBoolean("useNoticeAndChoice")));
    }

    /** @return the signing device, or null when the signature doesn't hold */
    private JSONObject verify(HttpExchange exchange) throws Exception {
        String accessKey = exchange.getRequestHeaders().getFirst("sonic-access-key");
        String timestamp = exchange.getRequestHeaders().getFirst("sonic-timestamp");
        String signature = exchange.getRequestHeaders().getFirst("sonic-sig");
        JSONObject device = accessKey == null ? null : devices.get(accessKey);
        if (device == null || timestamp == null || signature == null
                || Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) > MAX_CLOCK_SKEW) {
            return null;
        }
        Map<String, String> signed = new TreeMap<>();
        signed.put("sonic-access-key", accessKey);
        signed.put("sonic-timestamp", timestamp);
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> header : signed.entrySet()) {
            canonical.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(device.getString("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal(canonical.toString().getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02X", b));
        }
        boolean valid = MessageDigest.isEqual(expected.toString().getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
        return valid ? device : null;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
