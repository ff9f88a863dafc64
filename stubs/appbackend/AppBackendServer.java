/*
 * Stand-in for the app's backend (com.zalralor's platform server), which can't be had here. On 127.0.0.1 it
 * answers GET <server>/services/<section>[/<action>]?app_id=..&device_id=.. with the plist (XML, dd-plist)
 * of the sample content it holds for that path, keyed by the R.string.K_* values: "config" (the tabs, the
 * launcher and theme settings) and each section the config lists ("home", "news", "videos/list", "photos").
 * The app's writes (GET or POST, form or multipart) go to the actions registered for their paths, which
 * change the content it holds so that a later read shows them. A path it holds nothing for: 404. It is also the
 * image service, GET <server>/i/W-H/<mode>/<name>: the picture held under that name, else a plain PNG of W×H in
 * the name's colour (each new name takes the palette's next, so pictures asked for together differ).
 * The app is pointed at it by the system property zalralor.server = url() (ConfigHelper.server).
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppBackendServer {
    /** one request to an action: its path under /services/, query and form parameters, and its raw body */
    public static class Request {
        public String path, method, contentType;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** the files of a multipart body: field name to its bytes */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] body;
    }

    /** an action answers a request; null means 404 */
    public interface Action {
        Answer answer(Request request) throws IOException;
    }

    public static class Answer {
        final int status;
        final String type;
        final byte[] body;

        public Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer text(String text) {
            return new Answer(200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer plist(NSDictionary plist) {
            return new Answer(200, "application/xml", plist.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer server;
    /** the content held: a path under /services/ to its plist */
    public final Map<String, NSDictionary> content = new HashMap<>();
    /** the actions: a path under /services/ to what it does */
    public final Map<String, Action> actions = new HashMap<>();
    /** every request received, in order */
    public final List<Request> received = new ArrayList<>();
    /** the accounts and the devices signed in (the account side reads them) */
    SocialContent social;
    /** the image service's pictures (<server>/i/W-H/<mode>/<name>): name to its bytes; a name it doesn't hold is drawn plain at W×H */
    public final Map<String, byte[]> images = new HashMap<>();
    /** the plain pictures' colours, dark enough for white text over them: name to its colour, in the order first asked */
    private static final int[] PALETTE = {0x3366CC, 0xC62828, 0x2E7D32, 0x6A1B9A, 0xE65100, 0x00838F, 0xAD1457, 0x4E342E, 0x283593, 0x827717};
    private final Map<String, Integer> colours = new HashMap<>();
    /** the config's tabs, in launcher order */
    private NSArray tabs = new NSArray(0);

    public AppBackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sample(); // the content may name the server's address
        server.createContext("/services/", this::handle);
        server.createContext("/i/", this::image);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public NSDictionary config() {
        return content.get("config");
    }

    /** adds a tab for the controller <controller>ViewController to the config's launcher */
    public NSDictionary tab(String controller, String name) {
        final NSDictionary tab = new NSDictionary();
        tab.put("tab_controller", controller + "ViewController");
        tab.put("tab_display_name", name);
        tab.put("ICON_TEXT", name);
        // the launcher shows a button once its picture loads, its icon once that loads: both on the image service
        tab.put("TAB_BUTTON_IMAGE_URL", url() + "/i/100-80/png/tabs/" + controller + ".png");
        tab.put("TAB_ICON_IMAGE_URL", url() + "/i/40-40/png/tabs/" + controller + "-icon.png");
        final NSObject[] old = tabs.getArray();
        final NSArray now = new NSArray(old.length + 1);
        for (int i = 0; i < old.length; i++) now.setValue(i, old[i]);
        now.setValue(old.length, tab);
        tabs = now;
        config().put("tabs", now);
        return tab;
    }

    /** the sample content shipped: a few items for each section the config lists */
    private void sample() {
        final NSDictionary config = new NSDictionary();
        config.put("app_name", "Sample App");
        config.put("kIsCore", "1");
        // the client's colours, each an int as ThemeManager reads it (a colour the theme lacks comes out white)
        final NSDictionary theme = new NSDictionary();
        for (String key : new String[] {"content_bg_color", "navigation_bar_bg_color", "header_bg_color", "tab_inactive_bg_color", "comment_bar_bg_color"})
            theme.put(key, String.valueOf(0xFF1A1A1A));
        theme.put("tab_active_bg_color", String.valueOf(0xFF333333));
        theme.put("accent_text_color", String.valueOf(0xFF00AF84));
        config.put("theme_data", theme);
        final NSDictionary launcher = new NSDictionary();
        launcher.put("PLAYER_ENABLED", "1"); // the home's player bar, shown while a track plays
        config.put("launcher_data", launcher);
        content.put("config", config);
        tab("News", "News");
        tab("Videos", "Videos");
        tab("Photos", "Photos");
        content.put("home", list("homephotos", "Welcome", "Tour dates", "New album"));
        final NSDictionary news = list("news", "Tour announced", "Album out now", "Backstage notes");
        final NSObject[] posts = ((NSArray) news.objectForKey("news")).getArray();
        for (int i = 0; i < posts.length; i++) {
            ((NSDictionary) posts[i]).put("type", "official");
            ((NSDictionary) posts[i]).put("total_comments", String.valueOf(new int[] {3, 0, 1}[i])); // under each row
        }
        news.put("o_cnt", String.valueOf(posts.length)); // the official posts it holds
        content.put("news", news);
        content.put("videos/list", list("videos", "Live at the hall", "Studio session"));
        final NSDictionary photos = list("photos", "Stage", "Crowd", "Soundcheck");
        for (NSObject photo : ((NSArray) photos.objectForKey("photos")).getArray()) { // the gallery's picture, the grid's thumbnail
            final String name = "photos/" + ((NSDictionary) photo).objectForKey("id") + ".png";
            ((NSDictionary) photo).put("fullsize", url() + "/i/640-480/png/" + name);
            ((NSDictionary) photo).put("thumbnail", url() + "/i/150-150/png/" + name);
        }
        content.put("photos", photos);
        SportsContent.install(this);
        StartContent.install(this);
        SocialContent.install(this);
        SectionsContent.install(this);
        FormsContent.install(this);
        AccountContent.install(this);
        MoreSectionsContent.install(this);
        ScreensContent.install(this);
        CachingContent.install(this);
        FeedContent.install(this);
    }

    /** a plist whose array `key` holds one item per title, with ids 1, 2, ... */
    public static NSDictionary list(String key, String... titles) {
        final NSArray items = new NSArray(titles.length);
        for (int i = 0; i < titles.length; i++) {
            final NSDictionary item = new NSDictionary();
            item.put("id", String.valueOf(i + 1));
            item.put("title", titles[i]);
            item.put("platform", "all");
            items.setValue(i, item);
        }
        final NSDictionary root = new NSDictionary();
        root.put(key, items);
        return root;
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Request request = new Request();
        request.path = exchange.getRequestURI().getPath().substring("/services/".length());
        request.method = exchange.getRequestMethod();
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            request.body = bytes.toByteArray();
        }
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        if (request.contentType != null && request.contentType.startsWith("application/x-www-form-urlencoded"))
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        if (request.contentType != null && request.contentType.startsWith("multipart/form-data"))
            multipart(request);
        Answer answer;
        synchronized (this) {
            received.add(request);
            final Action action = actions.get(request.path);
            final NSDictionary plist = content.get(request.path);
            answer = action != null ? action.answer(request) : plist != null ? Answer.plist(plist) : null;
        }
        if (answer == null) answer = new Answer(404, "text/plain", new byte[0]);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    /** GET /i/W-H/<mode>/<name>: the picture held under that name, else a plain PNG of W×H */
    private void image(HttpExchange exchange) throws IOException {
        final String[] parts = exchange.getRequestURI().getPath().split("/", 5); // "", "i", "W-H", mode, name
        byte[] picture = parts.length == 5 ? images.get(parts[4]) : null;
        final boolean held = picture != null;
        if (!held && parts.length > 2 && parts[2].matches("\\d+-\\d+")) {
            final String[] size = parts[2].split("-");
            final java.awt.image.BufferedImage plain = new java.awt.image.BufferedImage(Math.max(1, Integer.parseInt(size[0])),
                    Math.max(1, Integer.parseInt(size[1])), java.awt.image.BufferedImage.TYPE_INT_ARGB);
            final java.awt.Graphics2D g = plain.createGraphics();
            synchronized (colours) {
                g.setColor(new java.awt.Color(colours.computeIfAbsent(parts[parts.length - 1], name -> PALETTE[colours.size() % PALETTE.length])));
            }
            g.fillRect(0, 0, plain.getWidth(), plain.getHeight());
            g.dispose();
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(plain, "png", png);
            picture = png.toByteArray();
        }
        exchange.getResponseHeaders().set("Content-Type", held ? "image/jpeg" : "image/png"); // the app posts JPEGs
        exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (picture != null) out.write(picture);
        }
    }

    /** splits a multipart/form-data body: text fields into params, parts with a file name into files */
    private static void multipart(Request request) {
        final String boundary = "--" + request.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        final String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            final int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            final String head = part.substring(0, split);
            final java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            final byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) request.files.put(name.group(1), bytes);
            else request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            final int eq = pair.indexOf('=');
            final String name = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
