/*
 * Stand-in for the app's backend (com.zalralor's platform server), which can't be had here. On 127.0.0.1 it
 * answers GET <server>/services/<section>[/<action>]?app_id=..&device_id=.. with the plist (XML, dd-plist)
 * of the sample content it holds for that path, keyed by the R.string.K_* values: "config" (the tabs, the
 * launcher and theme settings) and each section the config lists ("home", "news", "videos/list", "photos").
 * A path it holds nothing for: 404. The app is pointed at it by the system property
 * zalralor.server = url() (ConfigHelper.server).
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AppBackendServer {
    private final HttpServer server;
    /** the content held: a path under /services/ to its plist */
    private final Map<String, NSDictionary> content = new HashMap<>();

    public AppBackendServer() throws IOException {
        sample();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/services/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** the sample content shipped: three sections, a few items each */
    private void sample() {
        final String[][] sections = {{"News", "News"}, {"Videos", "Videos"}, {"Photos", "Photos"}};
        final NSDictionary config = new NSDictionary();
        config.put("app_name", "Sample App");
        config.put("kIsCore", "1");
        config.put("theme_data", new NSDictionary());
        final NSDictionary launcher = new NSDictionary();
        launcher.put("PLAYER_ENABLED", "0");
        config.put("launcher_data", launcher);
        final NSArray tabs = new NSArray(sections.length);
        for (int i = 0; i < sections.length; i++) {
            final NSDictionary tab = new NSDictionary();
            tab.put("tab_controller", sections[i][0] + "ViewController");
            tab.put("tab_display_name", sections[i][1]);
            tab.put("ICON_TEXT", sections[i][1]);
            tabs.setValue(i, tab);
        }
        config.put("tabs", tabs);
        content.put("config", config);
        content.put("home", list("homephotos", "Welcome", "Tour dates", "New album"));
        final NSDictionary news = list("news", "Tour announced", "Album out now", "Backstage notes");
        final NSObject[] posts = ((NSArray) news.objectForKey("news")).getArray();
        for (NSObject post : posts) ((NSDictionary) post).put("type", "official");
        news.put("o_cnt", String.valueOf(posts.length)); // the official posts it holds
        content.put("news", news);
        content.put("videos/list", list("videos", "Live at the hall", "Studio session"));
        content.put("photos", list("photos", "Stage", "Crowd", "Soundcheck"));
    }

    private static NSDictionary list(String key, String... titles) {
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
        final String path = exchange.getRequestURI().getPath().substring("/services/".length());
        final NSDictionary plist = content.get(path);
        final byte[] body = plist == null ? new byte[0]
                : plist.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(plist == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
