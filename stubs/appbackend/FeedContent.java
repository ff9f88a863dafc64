/*
 * Part of the backend stand-in (AppBackendServer): the feed-like sections, each with a launcher tab. Sessions (the shows
 * of "tours" by day: each show's longdate); search ("search?q=": the news posts, tracks, shows and videos held whose
 * title, city or venue holds the query, each with the controller and id that open it); recent activity
 * ("recentactivity": official items, the latest posts and shows held, and users' items, the fan wall comments held,
 * each with a link to its content). The config turns on the home screen's search and recent activity icons.
 * Installed by AppBackendServer.sample().
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

final class FeedContent {
    private final AppBackendServer server;

    private FeedContent(AppBackendServer server) {
        this.server = server;
    }

    static void install(AppBackendServer s) {
        new FeedContent(s).sample();
    }

    private void sample() {
        // sessions: the shows grouped by the day each falls on
        server.tab("Sessions", "Sessions");
        for (NSObject show : items("tours", "shows"))
            ((NSDictionary) show).put("longdate", longDate(value(show, "timestamp")));

        server.tab("Search", "Search");
        server.config().put("kSearchEnabled", "1");
        server.actions.put("search", r -> {
            final String query = r.params.getOrDefault("q", "").trim().toLowerCase();
            final List<NSObject> found = new ArrayList<>();
            for (NSObject post : items("news", "news"))
                if (matches(query, post, "title")) found.add(result("news", "NewsDetail", value(post, "id"), value(post, "title")));
            for (NSObject track : items("music", "tracks"))
                if (matches(query, track, "title")) found.add(result("music", "MusicDetail", value(track, "guid"), value(track, "title")));
            for (NSObject show : items("tours", "shows"))
                if (matches(query, show, "title", "city", "venue"))
                    found.add(result("shows", "TourBusDetail", value(show, "guid"), value(show, "title")));
            for (NSObject video : items("videos/list", "videos"))
                if (matches(query, video, "title")) found.add(result("videos", "VideoDetail", value(video, "id"), value(video, "title")));
            final NSDictionary answer = new NSDictionary();
            answer.put("search", new NSArray(found.toArray(new NSObject[0])));
            return AppBackendServer.Answer.plist(answer);
        });

        server.tab("RecentActivity", "Recent activity");
        server.config().put("kActivityFeedEnabled", "1");
        server.actions.put("recentactivity", r -> {
            final List<NSObject> official = new ArrayList<>(), users = new ArrayList<>();
            for (NSObject show : items("tours", "shows"))
                official.add(activity("shows", "New show: " + value(show, "title"), value(show, "title"),
                        value(show, "city") + ", " + value(show, "when"), "moro://TourBusDetailViewController?id=" + value(show, "guid")));
            for (NSObject post : items("news", "news"))
                official.add(activity("news_items", "News: " + value(post, "title"), value(post, "title"), "",
                        "moro://NewsDetailViewController?id=" + value(post, "id")));
            for (NSObject c : wallComments()) {
                final NSDictionary item = new NSDictionary(), creator = new NSDictionary();
                creator.put("name", value(c, "nickname"));
                item.put("creator", creator);
                item.put("summary", "wrote on the fan wall");
                item.put("message", value(c, "body"));
                item.put("created", java.time.Instant.ofEpochSecond(Long.parseLong(value(c, "created")))
                        .atZone(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                final NSDictionary content = new NSDictionary();
                content.put("title_text", "Fan Wall");
                content.put("link", "moro://CommentsRepliesViewController?id=" + value(c, "id") + "&item_id=" + value(c, "item_id")
                        + "&type_id=fanwall");
                item.put("associated_content", content);
                users.add(item);
            }
            final NSDictionary answer = new NSDictionary();
            answer.put("official", new NSArray(official.toArray(new NSObject[0])));
            answer.put("users", new NSArray(users.toArray(new NSObject[0])));
            return AppBackendServer.Answer.plist(answer);
        });
        photocards();
        videos();
        pages();

        // sharing: a photo, post or picture is shared to these services (the share dialog lists them)
        server.config().put("kSharingEnabled", "1");
        server.config().put("socialServices", new NSArray(new com.dd.plist.NSString("twitter"), new com.dd.plist.NSString("facebook")));
    }

    /** web pages: the store's (the "store" link; donation 0: a store shown in the app, 1: a donation page opened in the
     *  browser) and a Web tab's, each served as HTML at pages/<name> */
    private void pages() {
        final java.util.Map<String, String> pages = new java.util.LinkedHashMap<>();
        pages.put("store", "Merch store");
        pages.put("tickets", "Tickets");
        for (java.util.Map.Entry<String, String> page : pages.entrySet())
            server.actions.put("pages/" + page.getKey(), r -> new AppBackendServer.Answer(200, "text/html",
                    ("<html><head><title>" + page.getValue() + "</title></head><body><h1>" + page.getValue() + "</h1></body></html>")
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.tab("Store", "Store");
        final NSDictionary store = new NSDictionary();
        store.put("link", server.url() + "/services/pages/store");
        store.put("donation", "0");
        server.content.put("store", store);
        server.tab("Web", "Tickets").put("url", server.url() + "/services/pages/tickets");
    }

    /** the videos' sources, one of each kind the app plays (a file, a YouTube embed, a Brightcove video), and their plays */
    private void videos() {
        final NSDictionary held = server.content.get("videos/list");
        final NSObject[] videos = items("videos/list", "videos");
        ((NSDictionary) videos[0]).put("url", server.url() + "/media/live-at-the-hall.mp4");
        ((NSDictionary) videos[1]).put("url", server.url() + "/services/videos/ytembed/st9d10");
        final NSDictionary brightcove = new NSDictionary();
        for (String[] pair : new String[][] {{"id", "3"}, {"guid", "3"}, {"title", "Backstage cut"}, {"platform", "all"},
                {"description", "Filmed: Backstage cut"}, {"bc_token", "token-23335"}, {"bc_video_id", "4242"}})
            brightcove.put(pair[0], pair[1]);
        final NSObject[] all = java.util.Arrays.copyOf(videos, videos.length + 1);
        all[videos.length] = brightcove;
        held.put("videos", new NSArray(all));
        // each play the app logs is counted on its video ("plays", shown in the list)
        server.actions.put("videos/playcount", r -> {
            for (NSObject video : items("videos/list", "videos")) {
                if (!value(video, "id").equals(r.params.get("id"))) continue;
                final String plays = value(video, "plays");
                ((NSDictionary) video).put("plays", String.valueOf((plays.isEmpty() ? 0 : Integer.parseInt(plays)) + 1));
                return AppBackendServer.Answer.text("true");
            }
            return null;
        });
    }

    /** the photocards: frames to take a picture in, and the gallery of the pictures posted */
    private void photocards() {
        server.tab("Photocards", "Photocards");
        final List<NSDictionary> cards = List.of(card("1", "Tour frame", 320, 480), card("2", "Stage frame", 480, 320));
        final List<NSDictionary> gallery = new ArrayList<>();
        gallery.add(photo("1", "Sam at the Spring Tour Opener", "fans/1.jpg"));
        // the frames' images are on the image service of the server's address, known once it runs
        server.actions.put("photocards", r -> {
            final NSArray framed = new NSArray(cards.size());
            for (int i = 0; i < cards.size(); i++) {
                final NSDictionary card = (NSDictionary) cards.get(i).clone(), image = (NSDictionary) card.objectForKey("image");
                final NSDictionary urls = new NSDictionary();
                urls.put("one_x", server.url() + "/i/" + image.objectForKey("width") + "-" + image.objectForKey("height")
                        + "/png/photocards/" + value(card, "id") + ".png");
                image.put("urls", urls);
                framed.setValue(i, card);
            }
            final NSDictionary set = new NSDictionary(), answer = new NSDictionary();
            set.put("cards", framed);
            answer.put("photocards", new NSArray(set));
            return AppBackendServer.Answer.plist(answer);
        });
        server.actions.put("photocards/gallery", r -> {
            final NSArray photos = new NSArray(gallery.size());
            for (int i = 0; i < gallery.size(); i++) {
                final NSDictionary photo = (NSDictionary) gallery.get(i).clone();
                for (String key : new String[] {"thumbnail", "fullsize"})
                    photo.put(key, server.url() + "/i/" + (key.equals("thumbnail") ? "150-150" : "640-960") + "/jpg/" + value(photo, "name"));
                photos.setValue(i, photo);
            }
            final NSDictionary answer = new NSDictionary();
            answer.put("photos", photos);
            return AppBackendServer.Answer.plist(answer);
        });
        // multipart: body and the picture "image", taken in the card `id`; listed first in the gallery after
        server.actions.put("photocards/post", r -> {
            NSDictionary card = null;
            for (NSDictionary one : cards) if (value(one, "id").equals(r.params.get("id"))) card = one;
            final byte[] picture = r.files.get("image");
            if (card == null || picture == null || picture.length == 0)
                return new AppBackendServer.Answer(400, "text/plain", "false".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            final String id = String.valueOf(gallery.size() + 1), name = "photocards/posted/" + id + ".jpg";
            server.images.put(name, picture);
            gallery.add(0, photo(id, (value(card, "title") + " " + r.params.getOrDefault("body", "")).trim(), name));
            return AppBackendServer.Answer.text("true");
        });
    }

    private static NSDictionary card(String id, String title, int width, int height) {
        final NSDictionary card = new NSDictionary(), image = new NSDictionary();
        card.put("id", id);
        card.put("title", title);
        image.put("width", String.valueOf(width));
        image.put("height", String.valueOf(height));
        card.put("image", image);
        return card;
    }

    private static NSDictionary photo(String id, String caption, String name) {
        final NSDictionary photo = new NSDictionary();
        photo.put("guid", id);
        photo.put("caption", caption);
        photo.put("name", name);
        return photo;
    }

    /** the fan wall's comments, newest first, as the stand-in's "comments" answers them */
    private NSObject[] wallComments() throws java.io.IOException {
        final AppBackendServer.Request wall = new AppBackendServer.Request();
        wall.params.put("type", "fanwall");
        wall.params.put("id", "23335");
        final AppBackendServer.Action comments = server.actions.get("comments");
        final AppBackendServer.Answer answer = comments == null ? null : comments.answer(wall);
        if (answer == null) return new NSObject[0];
        try {
            return ((NSArray) ((NSDictionary) com.dd.plist.PropertyListParser.parse(answer.body)).objectForKey("comments")).getArray();
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    /** the items of the array `key` of the content held at `path`, none if it holds none */
    private NSObject[] items(String path, String key) {
        final NSDictionary root = server.content.get(path);
        final NSArray items = root == null ? null : (NSArray) root.objectForKey(key);
        return items == null ? new NSObject[0] : items.getArray();
    }

    private static String value(NSObject item, String key) {
        final NSObject value = ((NSDictionary) item).objectForKey(key);
        return value == null ? "" : value.toString();
    }

    private static boolean matches(String query, NSObject item, String... keys) {
        if (query.isEmpty()) return false;
        for (String key : keys) if (value(item, key).toLowerCase().contains(query)) return true;
        return false;
    }

    private static NSDictionary result(String type, String controller, String id, String title) {
        final NSDictionary result = new NSDictionary();
        result.put("guid", id);
        result.put("type", type);
        result.put("controller", controller + "ViewController");
        result.put("body", title);
        return result;
    }

    private static NSDictionary activity(String type, String summary, String title, String detail, String link) {
        final NSDictionary item = new NSDictionary(), content = new NSDictionary();
        item.put("type", type);
        item.put("summary", summary);
        item.put("created", "2030-01-15 10:00:00");
        content.put("title_text", title);
        content.put("detail_text", detail);
        content.put("link", link);
        item.put("associated_content", content);
        return item;
    }

    /** "2030-04-10 20:00:00" → "Wednesday, April 10, 2030" */
    private static String longDate(String timestamp) {
        final java.time.LocalDate day = java.time.LocalDate.parse(timestamp.substring(0, 10));
        return day.format(java.time.format.DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", java.util.Locale.US));
    }
}
