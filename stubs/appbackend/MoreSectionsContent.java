/*
 * Part of the backend stand-in (see AppBackendServer): the sample content of the further sections (discography,
 * menus, locations, about/bio, copyright) with a launcher tab for each, and the detail paths a push, a deep link or a
 * search result opens (news/detail, videos/detail, photos/detail). A detail path answers the item of its list whose
 * id field is the request's id; a search of the locations answers those whose name holds the text.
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
        items.put("71", rows(row("guid", "711", "name", "Lemonade", "currency", "$", "price", "3", "caption", "Fresh"),
                row("guid", "712", "name", "Coffee", "currency", "$", "price", "2", "caption", "Black")));
        items.put("72", rows(row("guid", "721", "name", "Pretzel", "currency", "$", "price", "4", "caption", "Salted")));
        s.actions.put("menus/section", request -> {
            final NSObject section = items.objectForKey(String.valueOf(request.params.get("id")));
            if (section == null) return null;
            final NSDictionary answer = new NSDictionary();
            answer.put("items", section);
            return AppBackendServer.Answer.plist(answer);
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
        s.tab("Copyright", "Copyright");
        s.config().put("copyright", "(c) 2030 The Band");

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
        final NSDictionary ranges = new NSDictionary();
        ranges.put("MONTHLY", rows(row("device_id", "d2", "nickname", "drummergirl", "total", "40"),
                row("device_id", "d1", "nickname", "rockfan", "total", "30")));
        ranges.put("WEEKLY", rows(row("device_id", "d2", "nickname", "drummergirl", "total", "12")));
        ranges.put("DAILY", rows());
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
