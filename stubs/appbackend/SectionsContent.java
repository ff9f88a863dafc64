/*
 * Part of the backend stand-in (see AppBackendServer): the sample content of the reading sections (music, shows, links, directory, attendees, top users)
 * with a launcher tab for each. A detail path answers the item of its list whose guid is the request's id.
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

final class SectionsContent {
    private SectionsContent() {
    }

    static void install(AppBackendServer s) {
        s.tab("Music", "Music");
        final NSDictionary music = new NSDictionary();
        music.put("tracks", rows(
                row("guid", "11", "title", "Opening Song", "artist", "The Band", "album", "First Light",
                        "music_url", "http://127.0.0.1/music/11.mp3", "lyrics", "La la la"),
                row("guid", "12", "title", "Night Drive", "artist", "The Band", "album", "First Light",
                        "music_url", "http://127.0.0.1/music/12.mp3", "lyrics", "On the road"),
                row("guid", "13", "title", "Encore", "artist", "The Band", "album", "First Light",
                        "music_url", "http://127.0.0.1/music/13.mp3", "lyrics", "One more time")));
        music.put("albums", rows(row("guid", "1", "id", "1", "title", "First Light", "artist", "The Band")));
        s.content.put("music", music);
        s.actions.put("music/detail", detail(music, "tracks"));

        s.tab("TourBus", "Shows");
        final NSDictionary shows = new NSDictionary();
        shows.put("shows", rows(
                row("guid", "21", "id", "21", "title", "Spring Tour Opener", "city", "Austin", "state", "TX", "venue", "Stubb's",
                        "timestamp", "2030-04-10 20:00:00", "when", "Apr 10", "timezone", "America/Chicago", "past", "0",
                        "description", "Doors at seven"),
                row("guid", "22", "id", "22", "title", "Harbour Night", "city", "Boston", "state", "MA", "venue", "Pier Stage",
                        "timestamp", "2030-05-02 19:30:00", "when", "May 2", "timezone", "America/New_York", "past", "0",
                        "description", "All ages")));
        s.content.put("tours", shows);
        s.actions.put("tours/detail", detail(shows, "shows"));

        s.tab("Profile", "Links");
        final NSDictionary links = new NSDictionary();
        links.put("profiles", rows(row("guid", "31", "title", "Official site", "link", "http://127.0.0.1/site"),
                row("guid", "32", "title", "Fan club", "link", "http://127.0.0.1/fanclub")));
        s.content.put("links", links);

        s.tab("Directory", "Directory");
        final NSDictionary items = new NSDictionary();
        items.put("items", rows(row("guid", "41", "title", "Main Stage", "subtitle", "Open air", "description", "Front of the park"),
                row("guid", "42", "title", "Food Court", "subtitle", "Eat", "description", "Twenty stalls")));
        s.content.put("items", items);
        s.actions.put("items/detail", detail(items, "items"));

        s.tab("Attendees", "Attendees");
        final NSDictionary attendees = new NSDictionary();
        attendees.put("attendees", rows(row("guid", "51", "first_name", "Ada", "last_name", "Lovelace", "company", "Engines Ltd"),
                row("guid", "52", "first_name", "Alan", "last_name", "Turing", "company", "Bletchley")));
        s.content.put("attendees", attendees);

        s.tab("TopUsers", "Top Fans");
        final NSDictionary users = new NSDictionary();
        users.put("users", rows(row("device_id", "d1", "nickname", "rockfan", "total", "120"),
                row("device_id", "d2", "nickname", "drummergirl", "total", "95")));
        s.content.put("topusers", users);
    }

    /** answers {key: [the item of list's key whose guid is the id asked for]}, or 404 */
    private static AppBackendServer.Action detail(NSDictionary list, String key) {
        return request -> {
            for (NSObject item : ((NSArray) list.objectForKey(key)).getArray()) {
                if (!String.valueOf(request.params.get("id")).equals(((NSDictionary) item).objectForKey("guid").toString()))
                    continue;
                final NSDictionary answer = new NSDictionary();
                answer.put(key, rows((NSDictionary) item));
                return AppBackendServer.Answer.plist(answer);
            }
            return null;
        };
    }

    static NSDictionary row(String... keysAndValues) {
        final NSDictionary row = new NSDictionary();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    static NSArray rows(NSDictionary... rows) {
        return new NSArray(rows);
    }
}
