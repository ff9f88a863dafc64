/*
 * Part of the backend stand-in (AppBackendServer): the account side, with a "My account" tab. It records each start's "band" request
 * (the devices' starts, counted, served at "band/logins" as device_id to count), and stands in for the Foursquare connection: "foursquareconnect" is the
 * login page, whose Allow link goes to "foursquareconnect/done?access_token=<token>", a token issued to the
 * calling device (the redirect the app watches for); "foursquareconnect/verify?token=" answers the
 * connected account for a token it issued, and nothing for any other. autoplay(server) adds "music/autoplay":
 * the music section's tracks (SectionsContent's "music"), the first flagged to play at start (autoplay 1). It is
 * not in the sample: once it answers, the app's start binds the player's service, which under Robolectric has a
 * binder only where the test registered one (ShadowApplication.setComponentNameAndServiceForBindService).
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountContent {
    /** device_id to the number of starts recorded (band) */
    private final NSDictionary logins = new NSDictionary();
    /** Foursquare token to the device it was issued to */
    private final Map<String, String> tokens = new HashMap<>();
    /** a user's id to the ids of the users he follows, and of those he blocked */
    private final Map<String, Set<String>> following = new HashMap<>(), blocked = new HashMap<>();
    private final AppBackendServer server;

    private AccountContent(AppBackendServer server) {
        this.server = server;
    }

    static void install(AppBackendServer s) {
        new AccountContent(s).actions();
    }

    /** adds "music/autoplay" (see above) */
    public static void autoplay(AppBackendServer s) {
        s.actions.put("music/autoplay", r -> {
            final NSDictionary music = (NSDictionary) s.content.get("music").clone();
            final NSObject[] tracks = ((NSArray) music.objectForKey("tracks")).getArray();
            final NSArray flagged = new NSArray(tracks.length);
            for (int i = 0; i < tracks.length; i++) {
                final NSDictionary track = (NSDictionary) tracks[i].clone();
                track.put("autoplay", i == 0 ? "1" : "0");
                flagged.setValue(i, track);
            }
            music.put("tracks", flagged);
            return AppBackendServer.Answer.plist(music);
        });
    }

    private void actions() {
        server.tab("MyAccount", "My account");
        server.content.put("band/logins", logins);
        final Map<String, AppBackendServer.Action> a = server.actions;
        a.put("band", r -> {
            final String device = String.valueOf(r.params.get("device_id"));
            logins.put(device, String.valueOf(logins.containsKey(device) ? Integer.parseInt(logins.objectForKey(device).toString()) + 1 : 1));
            return AppBackendServer.Answer.text("true");
        });
        a.put("foursquareconnect", r -> {
            final String token = "fsq-" + r.params.get("device_id") + "-" + (tokens.size() + 1);
            tokens.put(token, r.params.get("device_id"));
            return html("<h1>Connect with Foursquare</h1><a id=\"allow\" href=\"" + server.url()
                    + "/services/foursquareconnect/done?access_token=" + token + "\">Allow</a>");
        });
        a.put("foursquareconnect/done", r -> tokens.containsKey(r.params.get("access_token"))
                ? html("<p>Connected to Foursquare</p>") : null);
        // sample: Sam and Jo follow each other, Jo has blocked the top fan drummergirl; Jo's status
        final NSDictionary sam = user(server.social.accounts.get(0).objectForKey("device_id").toString());
        final NSDictionary jo = user(server.social.accounts.get(1).objectForKey("device_id").toString());
        friends(following, sam).add(id(jo));
        friends(following, jo).add(id(sam));
        friends(blocked, jo).add(id(user("d2")));
        for (NSDictionary one : new NSDictionary[] {sam, jo, user("d2")}) count(one);
        jo.put("status", "Front row tonight");
        a.put("status/post", r -> {
            final NSDictionary me = server.social.devices.get(r.params.get("device_id"));
            if (me == null) return refused();
            me.put("status", r.params.getOrDefault("status", ""));
            return AppBackendServer.Answer.text("true");
        });
        a.put("user/profile", r -> {
            final NSDictionary me = server.social.devices.get(r.params.get("device_id"));
            final NSDictionary user = user(r.params.containsKey("user_id") ? r.params.get("user_id") : r.params.get("device_id"));
            if (user == null) return null;
            final NSDictionary profile = (NSDictionary) user.clone();
            // the user's guid: the caller's own device for his own profile, which the app then shows as his
            profile.put("guid", user == me ? r.params.get("device_id") : id(user));
            profile.put("is_friend", me != null && friends(following, me).contains(id(user)) ? "1" : "0");
            profile.put("is_blocked", me != null && friends(blocked, me).contains(id(user)) ? "1" : "0");
            final NSDictionary root = new NSDictionary();
            root.put("user", profile);
            return AppBackendServer.Answer.plist(root);
        });
        a.put("friends/add", r -> befriend(r, following, true));
        a.put("friends/delete", r -> befriend(r, following, false));
        a.put("friends/block", r -> befriend(r, blocked, true));
        a.put("friends/unblock", r -> befriend(r, blocked, false));
        a.put("friends/following", r -> friendsList(r, "following"));
        a.put("friends/followers", r -> friendsList(r, "followers"));
        a.put("friends/blocked", r -> friendsList(r, "blocked"));
        a.put("foursquareconnect/verify", r -> AppBackendServer.Answer.text(
                tokens.containsKey(r.params.get("token")) ? "{\"user\":\"" + tokens.get(r.params.get("token")) + "\"}" : ""));
    }

    /**
     * the user of an id: an account (its device_id), the account signed in on a device, else a top fan of the
     * "topusers" list, made an account at its first look-up
     */
    private NSDictionary user(String id) {
        if (id == null) return null;
        for (NSDictionary one : server.social.accounts) if (id.equals(String.valueOf(one.objectForKey("device_id")))) return one;
        if (server.social.devices.containsKey(id)) return server.social.devices.get(id);
        final NSDictionary top = server.content.get("topusers");
        if (top == null) return null;
        for (NSObject row : ((NSArray) top.objectForKey("users")).getArray()) {
            if (!id.equals(String.valueOf(((NSDictionary) row).objectForKey("device_id")))) continue;
            final NSDictionary fan = new NSDictionary();
            fan.put("device_id", id);
            fan.put("nickname", ((NSDictionary) row).objectForKey("nickname"));
            fan.put("total_points", ((NSDictionary) row).objectForKey("total"));
            server.social.accounts.add(fan);
            return fan;
        }
        return null;
    }

    private static String id(NSDictionary user) {
        return String.valueOf(user.objectForKey("device_id"));
    }

    private static Set<String> friends(Map<String, Set<String>> of, NSDictionary user) {
        return of.computeIfAbsent(id(user), key -> new LinkedHashSet<>());
    }

    /** the caller follows (or blocks) the user user_id, or no longer; the counts the accounts show kept */
    private AppBackendServer.Answer befriend(AppBackendServer.Request r, Map<String, Set<String>> of, boolean add) {
        final NSDictionary me = server.social.devices.get(r.params.get("device_id")), user = user(r.params.get("user_id"));
        if (me == null || user == null || user == me) return refused();
        final boolean changed = add ? friends(of, me).add(id(user)) : friends(of, me).remove(id(user));
        count(me);
        count(user);
        return AppBackendServer.Answer.text(changed ? "true" : "false");
    }

    /** the "following", "followers" and "blocked" counts kept on the user's account */
    private void count(NSDictionary user) {
        user.put("following", String.valueOf(friends(following, user).size()));
        user.put("followers", String.valueOf(followers(id(user)).size()));
        user.put("blocked", String.valueOf(friends(blocked, user).size()));
    }

    private List<String> followers(String id) {
        final List<String> found = new ArrayList<>();
        for (Map.Entry<String, Set<String>> one : following.entrySet()) if (one.getValue().contains(id)) found.add(one.getKey());
        return found;
    }

    /** {friends: [{device_id, nickname, profile_image}]}: whom user_id follows, who follows him, or whom he blocked */
    private AppBackendServer.Answer friendsList(AppBackendServer.Request r, String which) {
        final NSDictionary user = user(r.params.get("user_id"));
        if (user == null) return null;
        final List<NSObject> rows = new ArrayList<>();
        for (String id : which.equals("followers") ? followers(id(user))
                : new ArrayList<>(friends(which.equals("following") ? following : blocked, user))) {
            final NSDictionary friend = user(id), row = new NSDictionary();
            for (String key : new String[] {"device_id", "nickname", "profile_image"})
                if (friend.containsKey(key)) row.put(key, friend.objectForKey(key));
            rows.add(row);
        }
        final NSDictionary root = new NSDictionary();
        root.put("friends", new NSArray(rows.toArray(new NSObject[0])));
        return AppBackendServer.Answer.plist(root);
    }

    private static AppBackendServer.Answer refused() {
        return new AppBackendServer.Answer(403, "text/plain", "false".getBytes(StandardCharsets.UTF_8));
    }

    private static AppBackendServer.Answer html(String body) {
        return new AppBackendServer.Answer(200, "text/html",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
