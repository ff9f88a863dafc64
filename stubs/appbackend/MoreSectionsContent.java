/*
 * Part of the backend stand-in (see AppBackendServer): the sample content of the further sections (discography,
 * menus, locations, about/bio, copyright, features) with a launcher tab for each, and the detail paths a push, a deep
 * link or a search result opens (news/detail, videos/detail, photos/detail). A detail path answers the item of its list
 * whose id field is the request's id; a search of the locations answers those whose name holds the text.
 */
package appbackend;

import static appbackend.SectionsContent.row;
import static appbackend.SectionsContent.rows;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

final class MoreSectionsContent {
    private MoreSectionsContent() {
    }

    static void install(AppBackendServer s) {
        s.tab("Disc", "Discography");
        final NSDictionary albums = new NSDictionary();
        albums.put("albums", rows(
                row("guid", "61", "title", "First Light", "record_label", "Harbour Records", "release_year", "2028",
                        "description", "The debut album"),
                row("guid", "62", "title", "Second Wind", "record_label", "Harbour Records", "release_year", "2030",
                        "description", "Recorded live")));
        s.content.put("discography", albums);
        s.actions.put("discography/detail", detail(albums, "albums", "guid"));

        s.tab("Menus", "Menus");
        final NSDictionary menus = new NSDictionary();
        menus.put("header_image", "");
        menus.put("menusections", rows(row("guid", "71", "title", "Drinks", "subtitle", "Cold and hot"),
                row("guid", "72", "title", "Snacks", "subtitle", "All day")));
        s.content.put("menus/index", menus);
        final NSDictionary items = new NSDictionary(); // each section's items, by the section's guid
        items.put("71", rows(row("guid", "711", "name", "Lemonade", "currency", "$", "price", "3", "caption", "Fresh",
                "PRICE_DETAIL", "Large cup"),
                row("guid", "712", "name", "Coffee", "currency", "$", "price", "2", "caption", "Black")));
        items.put("72", rows(row("guid", "721", "name", "Pretzel", "currency", "$", "price", "4", "caption", "Salted")));
        s.actions.put("menus/section", request -> {
            final NSObject section = items.objectForKey(String.valueOf(request.params.get("id")));
            if (section == null) return null;
            final NSDictionary answer = new NSDictionary();
            answer.put("items", section);
            return AppBackendServer.Answer.plist(answer);
        });

        // a menu item's detail (menus/itemDetail?id=): the item of that guid, its keys at the top
        s.actions.put("menus/itemDetail", request -> {
            for (String section : items.allKeys())
                for (NSObject item : ((NSArray) items.objectForKey(section)).getArray())
                    if (((NSDictionary) item).objectForKey("guid").toString().equals(request.params.get("id")))
                        return AppBackendServer.Answer.plist((NSDictionary) item);
            return null;
        });

        s.tab("Locations", "Locations");
        final NSDictionary locations = new NSDictionary();
        locations.put("locations", rows(
                row("id", "81", "name", "Box Office", "address", "1 Main St", "city", "Austin", "state", "TX",
                        "postal_code", "78701", "country", "USA", "lat", "30.2672", "lon", "-97.7431",
                        "phone", "555-0100", "store_hours", "9 to 5", "description", "Tickets and will call"),
                row("id", "82", "name", "Merch Tent", "address", "2 Park Ave", "city", "Austin", "state", "TX",
                        "postal_code", "78702", "country", "USA", "lat", "30.2650", "lon", "-97.7400",
                        "description", "Shirts and records")));
        s.actions.put("locations", request -> {
            final String search = request.params.get("search");
            final List<NSDictionary> found = new ArrayList<>();
            for (NSObject location : ((NSArray) locations.objectForKey("locations")).getArray())
                if (search == null || ((NSDictionary) location).objectForKey("name").toString().toLowerCase()
                        .contains(search.toLowerCase()))
                    found.add((NSDictionary) location);
            final NSDictionary answer = new NSDictionary();
            answer.put("locations", rows(found.toArray(new NSDictionary[0])));
            return AppBackendServer.Answer.plist(answer);
        });
        s.actions.put("locations/detail", detail(locations, "locations", "id"));

        s.tab("Bio", "About");
        s.config().put("bio", "<p>The Band formed in Austin in 2020.</p>");
        s.config().put("bio_img", s.url() + "/i/640-480/jpg/bio.jpg");
        s.tab("Copyright", "Copyright");
        s.config().put("copyright", "(c) 2030 The Band");

        // the features: at the top their categories, each opening its features (features?category_id=), each feature
        // its detail (features/detail: the feature and its entries)
        s.tab("Features", "Features");
        final NSDictionary features = new NSDictionary(); // by category_id; "0" the top
        features.put("0", rows(row("title", "Fan Zone", "img_height", "60", "simple_url", "moro://FeaturesViewController?category_id=95"),
                row("title", "Venue Guide", "img_height", "60", "simple_url", "moro://FeaturesViewController?category_id=96")));
        features.put("95", rows(row("id", "91", "title", "Meet and Greet", "img_height", "60",
                "simple_url", "moro://FeaturesDetailViewController?id=91")));
        features.put("96", rows(row("id", "92", "title", "Parking", "img_height", "60",
                "simple_url", "moro://FeaturesDetailViewController?id=92")));
        s.actions.put("features", request -> {
            final String category = request.params.getOrDefault("category_id", "0");
            final NSObject list = features.objectForKey(category.isEmpty() ? "0" : category);
            if (list == null) return null;
            final NSDictionary answer = new NSDictionary();
            answer.put("0".equals(category) || category.isEmpty() ? "categories" : "features", list);
            return AppBackendServer.Answer.plist(answer);
        });
        final NSDictionary entries = new NSDictionary(); // each feature's entries, by the feature's id
        entries.put("91", rows(row("name", "Schedule", "simple_url", "http://127.0.0.1/meet/schedule"),
                row("name", "Sign up", "simple_url", "http://127.0.0.1/meet/signup")));
        entries.put("92", rows(row("name", "Lots and prices", "simple_url", "http://127.0.0.1/parking")));
        s.actions.put("features/detail", request -> {
            final NSObject list = entries.objectForKey(String.valueOf(request.params.get("id")));
            if (list == null) return null;
            final NSDictionary answer = new NSDictionary();
            answer.put("feature", row("id", request.params.get("id"), "imgurl", ""));
            answer.put("categories", list);
            return AppBackendServer.Answer.plist(answer);
        });

        // the detail paths of the news, videos and photos held: the item of that id
        s.actions.put("news/detail", detail(s.content.get("news"), "news", "id"));
        s.actions.put("videos/detail", detail(s.content.get("videos/list"), "videos", "id"));
        s.actions.put("photos/detail", detail(s.content.get("photos"), "photos", "id"));

        // the shows (SectionsContent's "tours") by page, PAGE a page; the top users of a range (ALL: the "topusers"
        // content), one page: a later page is empty, so a list that loads more at its end stops
        s.actions.put("tours", request -> {
            final NSObject[] shows = ((NSArray) s.content.get("tours").objectForKey("shows")).getArray();
            final int page = Integer.parseInt(request.params.getOrDefault("page", "1"));
            final List<NSDictionary> on = new ArrayList<>();
            for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(shows.length, page * PAGE); i++)
                on.add((NSDictionary) shows[i]);
            final NSDictionary answer = new NSDictionary();
            answer.put("shows", rows(on.toArray(new NSDictionary[0])));
            return AppBackendServer.Answer.plist(answer);
        });
        // the user's own shows: those of the ids sent ("21,22,")
        s.actions.put("tours/mine", request -> {
            final List<String> ids = java.util.Arrays.asList(request.params.getOrDefault("ids", "").split(","));
            final List<NSDictionary> mine = new ArrayList<>();
            for (NSObject show : ((NSArray) s.content.get("tours").objectForKey("shows")).getArray())
                if (ids.contains(((NSDictionary) show).objectForKey("guid").toString())) mine.add((NSDictionary) show);
            final NSDictionary answer = new NSDictionary();
            answer.put("shows", rows(mine.toArray(new NSDictionary[0])));
            return AppBackendServer.Answer.plist(answer);
        });
        final NSDictionary ranges = new NSDictionary();
        ranges.put("MONTHLY", rows(row("device_id", "d2", "nickname", "drummergirl", "total", "40"),
                row("device_id", "d1", "nickname", "rockfan", "total", "30")));
        ranges.put("WEEKLY", rows(row("device_id", "d2", "nickname", "drummergirl", "total", "12")));
        ranges.put("DAILY", rows(row("device_id", "d1", "nickname", "rockfan", "total", "3")));
        s.actions.put("topusers", request -> {
            final String range = request.params.getOrDefault("range", "ALL");
            final NSDictionary answer = new NSDictionary();
            answer.put("users", !"1".equals(request.params.getOrDefault("page", "1")) ? rows()
                    : "ALL".equals(range) ? s.content.get("topusers").objectForKey("users") : ranges.objectForKey(range));
            return answer.objectForKey("users") == null ? null : AppBackendServer.Answer.plist(answer);
        });
    }

    /** the shows a page of tours holds */
    static final int PAGE = 2;

    /** answers {key: [the item of list's key whose idKey is the id asked for]}, or 404 */
    static AppBackendServer.Action detail(NSDictionary list, String key, String idKey) {
        return request -> {
            for (NSObject item : ((NSArray) list.objectForKey(key)).getArray()) {
                if (!String.valueOf(request.params.get("id")).equals(((NSDictionary) item).objectForKey(idKey).toString()))
                    continue;
                final NSDictionary answer = new NSDictionary();
                answer.put(key, rows((NSDictionary) item));
                return AppBackendServer.Answer.plist(answer);
            }
            return null;
        };
    }
}
