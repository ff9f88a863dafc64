/*
 * The backend stand-in's part for the app's start-side and gate jobs (com.zalralor): MoroConnect accounts and
 * their login (POST moroconnect/login {email,password} → plist {apps:[...]}; a wrong password gets one row with
 * no id, which the app reads as a refused login), categories of the news (categories?section=.. → plist
 * {displayType, categories:[...]}; news?category_id=.. → only that category's posts), and the in-app-purchase
 * gate (the config's ia_purchase_android keyed by the gated tab's moro:// scheme, iap → plist {iap:[...]}).
 * Push: push/save keeps each device's token (device_id, token), push/delete drops it.
 * Geofenced messages: geofencing → plist {geofences:[{id, message, url, bounds:[{lat, lon}...]}]}.
 * Email unlock: email/submit {email} → plist {message, status}: a well-formed address is kept and unlocks.
 * Installed by AppBackendServer.sample().
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StartContent {
    /** the MoroConnect accounts: email to password */
    private final Map<String, String> passwords = new LinkedHashMap<>();
    /** the apps each account may open: email to its apps */
    private final Map<String, NSArray> apps = new LinkedHashMap<>();

    private StartContent() {
    }

    static void install(AppBackendServer s) {
        final StartContent start = new StartContent();
        start.account("fan@example.com", "stage-pass", app("23335", "Sample App", "pro"), app("4242", "Second App", "core"));
        s.actions.put("moroconnect/login", start::login);

        // the news' categories: each post held is tagged with one of them
        final NSDictionary categories = new NSDictionary();
        categories.put("displayType", "list");
        categories.put("categories", new NSArray(category("1", "On the road"), category("2", "Backstage")));
        s.content.put("categories/News", categories);
        final NSObject[] posts = ((NSArray) s.content.get("news").objectForKey("news")).getArray();
        for (int i = 0; i < posts.length; i++) ((NSDictionary) posts[i]).put("category_id", String.valueOf(i * 2 / posts.length + 1));
        s.tab("NewsCategories", "Topics");
        s.actions.put("categories", request -> {
            final String section = request.params.getOrDefault("section", "").replace("ViewController", "");
            final NSDictionary held = s.content.get("categories/" + section);
            if (held == null) return null;
            final NSDictionary answer = (NSDictionary) held.clone();
            final String path = section.toLowerCase();
            for (NSObject category : ((NSArray) answer.objectForKey("categories")).getArray()) {
                final String id = ((NSDictionary) category).objectForKey("id").toString();
                ((NSDictionary) category).put("content_count", String.valueOf(inCategory(s.content.get(path), path, id).size()));
            }
            return AppBackendServer.Answer.plist(answer);
        });
        s.actions.put("news", request -> {
            final String id = request.params.get("category_id");
            final NSDictionary held = s.content.get("news");
            if (id == null || id.isEmpty() || "0".equals(id)) return AppBackendServer.Answer.plist(held);
            final NSDictionary answer = (NSDictionary) held.clone();
            final List<NSObject> found = inCategory(held, "news", id);
            answer.put("news", new NSArray(found.toArray(new NSObject[0])));
            answer.put("o_cnt", String.valueOf(found.stream().filter(post -> "official".equals(String.valueOf(((NSDictionary) post).objectForKey("type")))).count()));
            return AppBackendServer.Answer.plist(answer);
        });

        // a tab for the Backstage photos, sold in the app: its scheme is listed under ia_purchase_android
        s.tab("Photos", "Backstage").put("CATEGORY_ID", "2");
        final NSDictionary gate = new NSDictionary();
        final NSDictionary product = new NSDictionary();
        product.put("product", "backstage_pass");
        product.put("term", "monthly");
        gate.put("moro://PhotosViewController?category_id=2", product);
        s.config().put("ia_purchase_android", gate);
        final NSDictionary item = new NSDictionary();
        item.put("title", "Backstage pass");
        item.put("android_product", "backstage_pass");
        item.put("term", "monthly");
        item.put("price", "0.99");
        item.put("preview_url", "moro://PhotosViewController?category_id=2");
        item.put("URL", "moro://PhotosViewController?category_id=2");
        final NSDictionary iap = new NSDictionary();
        iap.put("iap", new NSArray(item));
        s.content.put("iap", iap);

        // push: each device's token, kept until it is deleted
        final NSDictionary devices = new NSDictionary();
        s.content.put("push/devices", devices);
        s.actions.put("push/save", request -> {
            if (request.params.get("device_id") == null || request.params.get("token") == null) return null;
            devices.put(request.params.get("device_id"), request.params.get("token"));
            return AppBackendServer.Answer.text("OK");
        });
        s.actions.put("push/delete", request -> devices.remove(request.params.get("device_id")) == null ? null : AppBackendServer.Answer.text("OK"));

        // email unlock: a well-formed address is kept (the fans' list) and unlocks; else status false with why
        final List<String> emails = new ArrayList<>();
        s.actions.put("email/submit", request -> {
            final String email = request.params.getOrDefault("email", "").trim();
            final NSDictionary answer = new NSDictionary();
            final boolean valid = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            if (valid && !emails.contains(email)) emails.add(email);
            answer.put("status", valid);
            answer.put("message", valid ? "Thanks: the content is unlocked" : "Please enter a valid email address");
            return AppBackendServer.Answer.plist(answer);
        });

        // geofenced messages: one fence round the venue (a square of corners), opening the news on OK
        final NSDictionary fence = new NSDictionary();
        fence.put("id", "1");
        fence.put("message", "Welcome to the venue: tonight's news is in");
        fence.put("url", "moro://NewsViewController");
        final NSDictionary[] corners = {corner(51.50, -0.13), corner(51.50, -0.11), corner(51.52, -0.11), corner(51.52, -0.13)};
        fence.put("bounds", new NSArray(corners));
        final NSDictionary geofencing = new NSDictionary();
        geofencing.put("geofences", new NSArray(fence));
        s.content.put("geofencing", geofencing);
    }

    private void account(String email, String password, NSDictionary... picked) {
        passwords.put(email, password);
        apps.put(email, new NSArray(picked));
    }

    /** the apps of the account whose email and password are sent; else one row with no id: the login refused */
    private AppBackendServer.Answer login(AppBackendServer.Request request) {
        final String email = request.params.get("email");
        final NSDictionary answer = new NSDictionary();
        if (email != null && passwords.containsKey(email) && passwords.get(email).equals(request.params.get("password"))) {
            answer.put("apps", apps.get(email));
        } else {
            final NSDictionary refused = new NSDictionary();
            refused.put("status", "error");
            refused.put("message", "Invalid email or password");
            answer.put("apps", new NSArray(refused));
        }
        return AppBackendServer.Answer.plist(answer);
    }

    private static NSDictionary app(String id, String name, String tier) {
        final NSDictionary app = new NSDictionary();
        app.put("id", id);
        app.put("name", name);
        app.put("tier", tier);
        app.put("icon_img", "");
        app.put("loader_img", "");
        return app;
    }

    private static NSDictionary corner(double lat, double lon) {
        final NSDictionary corner = new NSDictionary();
        corner.put("lat", String.valueOf(lat));
        corner.put("lon", String.valueOf(lon));
        return corner;
    }

    private static NSDictionary category(String id, String name) {
        final NSDictionary category = new NSDictionary();
        category.put("id", id);
        category.put("name", name);
        category.put("parent_id", "0");
        category.put("children", "0");
        return category;
    }

    /** the items of the list `key` in `held` tagged with the category */
    private static List<NSObject> inCategory(NSDictionary held, String key, String id) {
        final List<NSObject> found = new ArrayList<>();
        if (held != null)
            for (NSObject item : ((NSArray) held.objectForKey(key)).getArray())
                if (((NSDictionary) item).objectForKey("category_id") != null && id.equals(((NSDictionary) item).objectForKey("category_id").toString())) found.add(item);
        return found;
    }
}
