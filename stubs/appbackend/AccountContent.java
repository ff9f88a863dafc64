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
import java.util.HashMap;
import java.util.Map;

public final class AccountContent {
    /** device_id to the number of starts recorded (band) */
    private final NSDictionary logins = new NSDictionary();
    /** Foursquare token to the device it was issued to */
    private final Map<String, String> tokens = new HashMap<>();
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
        a.put("foursquareconnect/verify", r -> AppBackendServer.Answer.text(
                tokens.containsKey(r.params.get("token")) ? "{\"user\":\"" + tokens.get(r.params.get("token")) + "\"}" : ""));
    }

    private static AppBackendServer.Answer html(String body) {
        return new AppBackendServer.Answer(200, "text/html",
                ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
