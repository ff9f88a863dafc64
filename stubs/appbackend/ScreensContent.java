/*
 * Part of the backend stand-in (see AppBackendServer): the launcher's grid in the config's launcher_data, and what the
 * list screens' rows open: the news posts, videos and photos held get their id as guid (what a row hands to its
 * detail screen; MoreSectionsContent's detail paths answer the item of that id), the news posts a description and a
 * full post, the videos a description.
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
    }

    /** the items of `path`'s list `key`, each given its id as guid */
    private static NSObject[] items(AppBackendServer s, String path, String key) {
        final NSObject[] items = ((NSArray) s.content.get(path).objectForKey(key)).getArray();
        for (NSObject item : items) ((NSDictionary) item).put("guid", ((NSDictionary) item).objectForKey("id").toString());
        return items;
    }
}
