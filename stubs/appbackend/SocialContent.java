/*
 * Part of the backend stand-in (AppBackendServer): the social content and writes. It holds the accounts
 * (user/account, and user/update: signing in with a Facebook profile binds the caller's device_id to the
 * account of that facebook_id, or to a new one; without one, the settings posted are kept on the caller's account), the comments and replies (comments, comments/mine, comments/post, form or
 * multipart with an "image" file, served back at comments/image; comments/delete of one's own; comments/flag),
 * the likes (likes/add, likes/unlike, likes/index: count and whether the caller likes it), the messages
 * (messages: the caller's threads; messages/chat: one thread; messages/post; messages/delete) and the
 * favorites of each device (favorites/add, favorites/delete, favorites/index). Writes that need an account are refused
 * (403 "false") for a device that has not signed in. The fan wall and the favorites are added as tabs.
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialContent {
    private final AppBackendServer server;
    private final List<NSDictionary> accounts = new ArrayList<>();
    /** device_id to the account signed in on it */
    private final Map<String, NSDictionary> devices = new HashMap<>();
    private final List<NSDictionary> comments = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** controller/id to the devices that like it */
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final List<NSDictionary> messages = new ArrayList<>();
    /** device_id to its favorites */
    private final Map<String, List<NSDictionary>> favorites = new HashMap<>();
    private int lastId = 100;

    private SocialContent(AppBackendServer server) {
        this.server = server;
    }

    static void install(AppBackendServer s) {
        new SocialContent(s).sample();
    }

    private void sample() {
        server.config().put("kCommentsEnabled", "1");
        server.tab("FanWall", "Fan Wall");
        server.tab("Favorites", "Favorites");
        final NSDictionary sam = account("2001", "Sam"), jo = account("1001", "Jo");
        final NSDictionary first = comment("fanwall", "23335", "0", sam, "Great show last night!");
        comment("fanwall", "23335", first.objectForKey("id").toString(), jo, "It was!");
        comment("fanwall", "23335", "0", jo, "Who is going to the next one?");
        final NSDictionary thread = message(sam, jo, "0", "Welcome to the fan club");
        message(jo, sam, thread.objectForKey("id").toString(), "Thanks!");

        final Map<String, AppBackendServer.Action> a = server.actions;
        a.put("user/account", r -> {
            final NSDictionary root = new NSDictionary();
            root.put("user", devices.getOrDefault(r.params.get("device_id"), new NSDictionary()));
            return AppBackendServer.Answer.plist(root);
        });
        a.put("user/update", r -> {
            final String facebookId = r.params.get("facebook_id");
            if (facebookId == null || facebookId.isEmpty()) return settings(r);
            NSDictionary user = null;
            for (NSDictionary one : accounts) if (facebookId.equals(value(one, "facebook_id"))) user = one;
            if (user == null) user = account(facebookId, r.params.get("facebook_name"));
            if (r.params.get("facebook_image") != null) user.put("profile_image", r.params.get("facebook_image"));
            devices.put(r.params.get("device_id"), user);
            return AppBackendServer.Answer.text("true");
        });
        a.put("comments", r -> {
            final String parent = r.params.getOrDefault("parent_id", "0");
            final NSDictionary root = new NSDictionary();
            final List<NSDictionary> found = new ArrayList<>();
            for (NSDictionary c : comments) {
                if (parent.equals(value(c, "id"))) root.put("comment", c);
                if (value(c, "comment_type").equals(r.params.get("type")) && value(c, "item_id").equals(r.params.get("id"))
                        && value(c, "parent_id").equals(parent)) found.add(0, c);
            }
            root.put("comments", new NSArray(found.toArray(new NSObject[0])));
            root.put("total", String.valueOf(found.size()));
            return AppBackendServer.Answer.plist(root);
        });
        a.put("comments/mine", r -> {
            final NSDictionary user = devices.get(r.params.get("device_id"));
            final List<NSDictionary> found = new ArrayList<>();
            for (NSDictionary c : comments)
                if (user != null && value(c, "device_id").equals(value(user, "device_id"))) found.add(0, c);
            final NSDictionary root = new NSDictionary();
            root.put("comments", new NSArray(found.toArray(new NSObject[0])));
            root.put("total", String.valueOf(found.size()));
            return AppBackendServer.Answer.plist(root);
        });
        a.put("comments/post", r -> {
            final NSDictionary user = devices.get(r.params.get("device_id"));
            final String body = r.params.getOrDefault("body", "");
            final byte[] image = r.files.get("image");
            if (user == null || (body.isEmpty() && image == null)) return refused();
            final NSDictionary c = comment(r.params.get("type"), r.params.get("id"),
                    r.params.getOrDefault("parent_id", "0"), user, body);
            if (r.params.containsKey("lat")) c.put("lat", r.params.get("lat"));
            if (r.params.containsKey("lon")) c.put("lon", r.params.get("lon"));
            if (image != null) {
                images.put(value(c, "id"), image);
                c.put("thumbnail", server.url() + "/services/comments/image?id=" + value(c, "id"));
            }
            return AppBackendServer.Answer.text("truetrue"); // the comment saved, and its count updated
        });
        a.put("comments/image", r -> images.containsKey(r.params.get("id"))
                ? new AppBackendServer.Answer(200, "image/jpeg", images.get(r.params.get("id"))) : null);
        a.put("comments/delete", r -> {
            final NSDictionary c = find(comments, r.params.get("id"));
            final NSDictionary user = devices.get(r.params.get("device_id"));
            if (c == null || user == null || !value(c, "device_id").equals(value(user, "device_id"))) return refused();
            comments.remove(c);
            final NSDictionary parent = find(comments, value(c, "parent_id"));
            if (parent != null) parent.put("replies", String.valueOf(Integer.parseInt(value(parent, "replies")) - 1));
            return AppBackendServer.Answer.text("true");
        });
        a.put("comments/flag", r -> {
            final NSDictionary c = find(comments, r.params.get("id"));
            if (c == null) return refused();
            c.put("flags", String.valueOf(Integer.parseInt(c.containsKey("flags") ? value(c, "flags") : "0") + 1));
            return AppBackendServer.Answer.text("true");
        });
        a.put("favorites/add", r -> {
            final List<NSDictionary> mine = favorites.computeIfAbsent(r.params.get("device_id"), key -> new ArrayList<>());
            final String guid = r.params.getOrDefault("guid", "");
            for (NSDictionary f : mine) if (value(f, "content_guid").equals(guid)) return AppBackendServer.Answer.text("true");
            final NSDictionary comment = find(comments, guid), f = new NSDictionary();
            f.put("id", String.valueOf(++lastId));
            f.put("content_guid", guid);
            f.put("controller", r.params.getOrDefault("controller", ""));
            f.put("body", comment != null ? value(comment, "body") : guid);
            mine.add(f);
            return AppBackendServer.Answer.text("true");
        });
        a.put("favorites/delete", r -> {
            final List<NSDictionary> mine = favorites.getOrDefault(r.params.get("device_id"), new ArrayList<>());
            mine.removeIf(f -> value(f, "content_guid").equals(r.params.get("guid")));
            return AppBackendServer.Answer.text("true");
        });
        a.put("favorites/index", r -> {
            final NSDictionary root = new NSDictionary();
            root.put("favorites", new NSArray(favorites.getOrDefault(r.params.get("device_id"), new ArrayList<>())
                    .toArray(new NSObject[0])));
            return AppBackendServer.Answer.plist(root);
        });
        a.put("likes/add", r -> like(r, true));
        a.put("likes/unlike", r -> like(r, false));
        a.put("likes/index", r -> {
            final Set<String> who = likes.getOrDefault(r.params.get("controller") + "/" + r.params.get("id"), Set.of());
            final NSDictionary root = new NSDictionary();
            root.put("likes", String.valueOf(who.size()));
            root.put("liked", who.contains(r.params.get("device_id")) ? "1" : "0");
            return AppBackendServer.Answer.plist(root);
        });
        a.put("messages", r -> {
            final NSDictionary user = devices.get(r.params.get("device_id"));
            final List<NSDictionary> threads = new ArrayList<>();
            for (NSDictionary m : messages)
                if (user != null && value(m, "parent_id").equals("0") && party(m, user) != null) {
                    final NSDictionary row = (NSDictionary) m.clone();
                    row.put("interlocutor_id", party(m, user));
                    threads.add(0, row);
                }
            final NSDictionary root = new NSDictionary();
            root.put("messages", new NSArray(threads.toArray(new NSObject[0])));
            return AppBackendServer.Answer.plist(root);
        });
        a.put("messages/chat", r -> {
            final NSDictionary user = devices.get(r.params.get("device_id"));
            final List<NSDictionary> chat = new ArrayList<>();
            for (NSDictionary m : messages)
                if (user != null && party(m, user) != null
                        && (r.params.get("id").equals(value(m, "id")) || r.params.get("id").equals(value(m, "parent_id"))))
                    chat.add(m);
            final NSDictionary root = new NSDictionary();
            root.put("messages", new NSArray(chat.toArray(new NSObject[0])));
            return AppBackendServer.Answer.plist(root);
        });
        a.put("messages/post", r -> {
            final NSDictionary user = devices.get(r.params.get("device_id"));
            NSDictionary to = null;
            for (NSDictionary one : accounts) if (value(one, "device_id").equals(r.params.get("user_id"))) to = one;
            if (user == null || to == null || r.params.getOrDefault("body", "").isEmpty()) return refused();
            message(user, to, r.params.getOrDefault("parent_id", "0"), r.params.get("body"));
            return AppBackendServer.Answer.text("true");
        });
        a.put("messages/delete", r -> {
            final NSDictionary m = find(messages, r.params.get("id"));
            final NSDictionary user = devices.get(r.params.get("device_id"));
            if (m == null || user == null || !value(m, "from_device_id").equals(value(user, "device_id"))) return refused();
            messages.remove(m);
            return AppBackendServer.Answer.text("true");
        });
    }

    /** the settings screen's post ("true"/"false"), kept on the signed-in account as "1"/"0", the form its read takes */
    private AppBackendServer.Answer settings(AppBackendServer.Request r) {
        final NSDictionary user = devices.get(r.params.get("device_id"));
        if (user == null) return refused();
        for (String key : new String[] {"direct_messaging", "save_location"})
            if (r.params.containsKey(key)) user.put(key, Boolean.parseBoolean(r.params.get(key)) ? "1" : "0");
        return AppBackendServer.Answer.text("true");
    }

    private static AppBackendServer.Answer refused() {
        return new AppBackendServer.Answer(403, "text/plain", "false".getBytes());
    }

    private AppBackendServer.Answer like(AppBackendServer.Request r, boolean add) {
        final Set<String> who = likes.computeIfAbsent(r.params.get("controller") + "/" + r.params.get("id"),
                key -> new LinkedHashSet<>());
        if (add) who.add(r.params.get("device_id"));
        else who.remove(r.params.get("device_id"));
        return AppBackendServer.Answer.text("true");
    }

    private NSDictionary account(String facebookId, String nickname) {
        final NSDictionary user = new NSDictionary();
        user.put("device_id", String.valueOf(++lastId));
        user.put("facebook_id", facebookId);
        user.put("nickname", nickname);
        accounts.add(user);
        return user;
    }

    private NSDictionary comment(String type, String itemId, String parentId, NSDictionary by, String body) {
        final NSDictionary c = new NSDictionary();
        c.put("id", String.valueOf(++lastId));
        c.put("guid", String.valueOf(lastId));
        c.put("comment_type", type);
        c.put("item_id", itemId);
        c.put("parent_id", parentId);
        c.put("device_id", value(by, "device_id"));
        c.put("nickname", value(by, "nickname"));
        c.put("body", body);
        c.put("created", String.valueOf(System.currentTimeMillis() / 1000));
        c.put("replies", "0");
        comments.add(c);
        final NSDictionary parent = find(comments, parentId);
        if (parent != null) parent.put("replies", String.valueOf(Integer.parseInt(value(parent, "replies")) + 1));
        return c;
    }

    private NSDictionary message(NSDictionary from, NSDictionary to, String parentId, String body) {
        final NSDictionary m = new NSDictionary();
        m.put("id", String.valueOf(++lastId));
        m.put("parent_id", parentId);
        m.put("from_device_id", value(from, "device_id"));
        m.put("to_device_id", value(to, "device_id"));
        m.put("nickname", value(from, "nickname"));
        m.put("body", body);
        m.put("created", String.valueOf(System.currentTimeMillis() / 1000));
        messages.add(m);
        return m;
    }

    /** the other party of a message the user sent or received, else null */
    private static String party(NSDictionary m, NSDictionary user) {
        final String me = value(user, "device_id");
        return me.equals(value(m, "from_device_id")) ? value(m, "to_device_id")
                : me.equals(value(m, "to_device_id")) ? value(m, "from_device_id") : null;
    }

    private static NSDictionary find(List<NSDictionary> in, String id) {
        for (NSDictionary one : in) if (value(one, "id").equals(id)) return one;
        return null;
    }

    private static String value(NSDictionary dict, String key) {
        final NSObject v = dict.objectForKey(key);
        return v == null ? "" : v.toString();
    }
}
