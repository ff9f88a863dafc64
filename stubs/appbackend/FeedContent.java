/*
 * Part of the backend stand-in (AppBackendServer): the feed-like sections, each with a launcher tab. Sessions (the shows
 * of "tours" by day: each show's longdate); search ("search?q=": the news posts, tracks, shows and videos held whose
 * title, city or venue holds the query, each with the controller and id that open it); recent activity
 * ("recentactivity": official items, the shows and posts held, and users' items, the fan wall comments held, each
 * with a link to its content); the config turns on the home screen's search and recent activity icons. Photocards
 * ("photocards": frames on the image service; "photocards/gallery"; "photocards/post": a picture posted in a frame,
 * kept on the image service and listed first in the gallery). Sharing on, to Twitter and Facebook. The videos' sources
 * (a file, a YouTube embed, a Brightcove video) and "videos/playcount", counted on the video. Web pages
 * ("pages/<name>", HTML): the Store tab's link ("store") and a Web tab's. Installed by AppBackendServer.sample().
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
            final NSObject[] tracks = items("music", "tracks");
            if (tracks.length > 0) // the newest track
                official.add(activity("audio", "New track: " + value(tracks[0], "title"), value(tracks[0], "title"),
                        value(tracks[0], "artist"), "moro://MusicDetailViewController?id=" + value(tracks[0], "guid")));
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

    /** the photocards: frames (on the image service) to take a picture in, and the gallery of the pictures posted */
    private void photocards() {
        server.tab("Photocards", "Photocards");
        final List<NSDictionary> cards = List.of(card("1", "Tour frame", 320, 480), card("2", "Stage frame", 480, 320));
        final NSDictionary set = new NSDictionary(), photocards = new NSDictionary(), gallery = new NSDictionary();
        set.put("cards", new NSArray(cards.toArray(new NSObject[0])));
        photocards.put("photocards", new NSArray(set));
        server.content.put("photocards", photocards);
        gallery.put("photos", new NSArray(photo("1", "Sam at the Spring Tour Opener", "fans/1.jpg")));
        server.content.put("photocards/gallery", gallery);
        // multipart: body and the picture "image", taken in the card `id`; listed first in the gallery after
        server.actions.put("photocards/post", r -> {
            NSDictionary card = null;
            for (NSDictionary one : cards) if (value(one, "id").equals(r.params.get("id"))) card = one;
            final byte[] picture = r.files.get("image");
            if (card == null || picture == null || picture.length == 0)
                return new AppBackendServer.Answer(400, "text/plain", "false".getBytes(java.nio.charset.StandardCharsets.UTF_8));
            final NSObject[] photos = ((NSArray) gallery.objectForKey("photos")).getArray();
            final String id = String.valueOf(photos.length + 1), name = "photocards/posted/" + id + ".jpg";
            server.images.put(name, picture);
            final NSObject[] now = new NSObject[photos.length + 1];
            now[0] = photo(id, (value(card, "title") + " " + r.params.getOrDefault("body", "")).trim(), name);
            System.arraycopy(photos, 0, now, 1, photos.length);
            gallery.put("photos", new NSArray(now));
            return AppBackendServer.Answer.text("true");
        });
    }

    private NSDictionary card(String id, String title, int width, int height) {
        final NSDictionary card = new NSDictionary(), image = new NSDictionary(), urls = new NSDictionary();
        card.put("id", id);
        card.put("title", title);
        image.put("width", String.valueOf(width));
        image.put("height", String.valueOf(height));
        urls.put("one_x", server.url() + "/i/" + width + "-" + height + "/png/photocards/" + id + ".png");
        image.put("urls", urls);
        card.put("image", image);
        return card;
    }

    /** a photo of the gallery, its picture `name` on the image service */
    private NSDictionary photo(String id, String caption, String name) {
        final NSDictionary photo = new NSDictionary();
        photo.put("guid", id);
        photo.put("caption", caption);
        photo.put("thumbnail", server.url() + "/i/150-150/jpg/" + name);
        photo.put("fullsize", server.url() + "/i/640-960/jpg/" + name);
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
