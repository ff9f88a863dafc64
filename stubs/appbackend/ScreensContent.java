/*
 * Part of the backend stand-in (see AppBackendServer): the launcher's grid in the config's launcher_data, and what the
 * list screens' rows open. The news posts, videos and
 * photos held get a guid (n1, v1, p1, ...), the news posts a description and a full post, the videos a description;
 * news/detail?id= and videos/detail?id= answer {news|videos: [the item whose guid is the id]}, else 404.
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

final class ScreensContent {
    private ScreensContent() {
    }

    static void install(AppBackendServer s) {
        // the launcher's grid as a client's config sets it: 3 columns, 3 rows of 100x80 buttons with 40x40 icons
        final NSDictionary launcher = (NSDictionary) s.config().objectForKey("launcher_data");
        final String[] grid = {"COLUMNS", "3", "ROWS", "3", "BUTTON_WIDTH", "100", "BUTTON_HEIGHT", "80", "ICON_WIDTH", "40",
                "ICON_HEIGHT", "40", "BUTTON_MARGIN_X", "0", "BUTTON_MARGIN_Y", "0", "INSET_TOP", "0", "INSET_BOTTOM", "0"};
        for (int i = 0; i < grid.length; i += 2) launcher.put(grid[i], grid[i + 1]);
        for (NSObject post : items(s, "news", "news")) {
            ((NSDictionary) post).put("description", "About " + ((NSDictionary) post).objectForKey("title"));
            ((NSDictionary) post).put("fullpost", "<p>The whole story of " + ((NSDictionary) post).objectForKey("title") + "</p>");
        }
        for (NSObject video : items(s, "videos/list", "videos"))
            ((NSDictionary) video).put("description", "Filmed: " + ((NSDictionary) video).objectForKey("title"));
        items(s, "photos", "photos");
        detail(s, "news/detail", "news", "news");
        detail(s, "videos/detail", "videos/list", "videos");
    }

    /** the items of `path`'s list `key`, each given the guid <key's first letter><id> */
    private static NSObject[] items(AppBackendServer s, String path, String key) {
        final NSObject[] items = ((NSArray) s.content.get(path).objectForKey(key)).getArray();
        for (NSObject item : items)
            ((NSDictionary) item).put("guid", key.charAt(0) + ((NSDictionary) item).objectForKey("id").toString());
        return items;
    }

    private static void detail(AppBackendServer s, String detailPath, String path, String key) {
        s.actions.put(detailPath, request -> {
            for (NSObject item : ((NSArray) s.content.get(path).objectForKey(key)).getArray()) {
                if (!((NSDictionary) item).objectForKey("guid").toString().equals(request.params.get("id"))) continue;
                final NSDictionary answer = new NSDictionary();
                answer.put(key, new NSArray(item));
                return AppBackendServer.Answer.plist(answer);
            }
            return null;
        });
    }
}
