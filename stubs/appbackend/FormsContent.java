/*
 * The backend stand-in's polls, mailing list and check-ins (part of stubs/appbackend, see AppBackendServer):
 * sample polls with their questions and answers, votes counted into each answer's results_percentage;
 * mailing-list sign-ups kept by address (an address already signed up is refused, error code 4003);
 * Foursquare venues near the device, each check-in counted on its venue (no token: refused);
 * shows with the devices going to each (add answers the count, remove "1") and the photos uploaded to each.
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FormsContent {
    private FormsContent() {
    }

    static void install(AppBackendServer s) {
        s.tab("MRPollList", "Polls");
        s.tab("Feedback", "Mailing list");
        final NSDictionary polls = AppBackendServer.list("polls", "Next single?", "Best show of last year");
        for (NSObject poll : ((NSArray) polls.objectForKey("polls")).getArray()) {
            final NSDictionary p = (NSDictionary) poll;
            final String id = p.objectForKey("id").toString();
            p.put("past", id.equals("1") ? "0" : "1");
            p.put("complete_points", "10");
            p.put("share_points", "5");
            final NSDictionary question = new NSDictionary();
            question.put("id", id);
            question.put("type", "single");
            question.put("body", p.objectForKey("title").toString());
            final NSArray answers = new NSArray(2);
            for (int i = 0; i < 2; i++) {
                final NSDictionary answer = new NSDictionary();
                answer.put("id", id + (i + 1));
                answer.put("body", id.equals("1") ? (i == 0 ? "Blue Road" : "Night Train") : (i == 0 ? "Dublin" : "Oslo"));
                answer.put("votes", "1");
                answers.setValue(i, answer);
            }
            question.put("answers", answers);
            p.put("questions", new NSArray(question));
            percentages(answers);
        }
        s.content.put("polls", polls);
        s.actions.put("polls/detail", r -> {
            final NSDictionary poll = find(polls, "polls", r.params.get("id"));
            if (poll == null) return null;
            final NSDictionary one = new NSDictionary();
            one.put("polls", new NSArray(poll));
            return AppBackendServer.Answer.plist(one);
        });
        // questions=[{"answer_id":..,"type":..,"id":..}]: counts the vote; a closed poll answers result_code 403
        s.actions.put("polls/post", r -> {
            final NSDictionary poll = find(polls, "polls", r.params.get("id"));
            if (poll == null) return null;
            if (!"0".equals(poll.objectForKey("past").toString())) return AppBackendServer.Answer.json("{\"result_code\":403}");
            final NSArray questions = (NSArray) poll.objectForKey("questions");
            final Matcher vote = Pattern.compile("\"answer_id\":\"?([^\",}]*)").matcher(String.valueOf(r.params.get("questions")));
            while (vote.find()) {
                for (NSObject q : questions.getArray()) {
                    final NSArray answers = (NSArray) ((NSDictionary) q).objectForKey("answers");
                    for (NSObject a : answers.getArray()) {
                        final NSDictionary answer = (NSDictionary) a;
                        if (answer.objectForKey("id").toString().equals(vote.group(1)))
                            answer.put("votes", String.valueOf(Integer.parseInt(answer.objectForKey("votes").toString()) + 1));
                    }
                    percentages(answers);
                }
            }
            return AppBackendServer.Answer.json("{\"result_code\":200}");
        });

        final Set<String> subscribers = new LinkedHashSet<>();
        s.actions.put("mailinglist/post", r -> {
            final String email = String.valueOf(r.params.get("email")).trim().toLowerCase();
            final boolean added = !email.isEmpty() && subscribers.add(email);
            return AppBackendServer.Answer.json(added ? "{\"errors\":[]}" : "{\"errors\":[{\"code\":\"4003\"}]}");
        });

        final NSDictionary venues = AppBackendServer.list("venues", "Town Hall", "Corner Cafe", "River Stage");
        for (NSObject venue : ((NSArray) venues.objectForKey("venues")).getArray()) {
            final NSDictionary v = (NSDictionary) venue;
            v.put("name", v.objectForKey("title").toString());
            v.put("geolat", "51.50");
            v.put("geolong", "-0.12");
            v.put("checkins", "0");
        }
        s.actions.put("checkin/venues", r -> AppBackendServer.Answer.plist(venues));
        s.actions.put("checkin", r -> {
            final NSDictionary answer = new NSDictionary();
            final NSDictionary venue = find(venues, "venues", r.params.get("venue_id"));
            if (venue == null) {
                answer.put("error", "Unknown venue");
            } else if (String.valueOf(r.params.get("token")).isEmpty() && "foursquare".equals(r.params.get("service"))) {
                answer.put("error", "Sign in to Foursquare to check in");
            } else {
                venue.put("checkins", String.valueOf(Integer.parseInt(venue.objectForKey("checkins").toString()) + 1));
                answer.put("message", "Checked in at " + venue.objectForKey("name"));
            }
            return AppBackendServer.Answer.plist(answer);
        });
        installShows(s);
    }

    /** who is going to each show, and the photos uploaded to each */
    static void installShows(AppBackendServer s) {
        s.config().put("kSocialEnabled", "1");
        final NSDictionary shows = s.content.get("tours"); // the shows SectionsContent holds (tours, tours/detail)
        final java.util.Map<String, NSDictionary> going = new java.util.HashMap<>(), photos = new java.util.HashMap<>();
        for (NSObject show : ((NSArray) shows.objectForKey("shows")).getArray()) {
            final String id = ((NSDictionary) show).objectForKey("guid").toString();
            going.put(id, AppBackendServer.list("going_users"));
            photos.put(id, AppBackendServer.list("photos"));
        }
        s.actions.put("tours/going", r -> going.containsKey(r.params.get("id")) ? AppBackendServer.Answer.plist(going.get(r.params.get("id"))) : null);
        s.actions.put("tours/going/add", r -> {
            final NSDictionary users = going.get(r.params.get("id"));
            if (users == null) return null;
            if (find(users, "going_users", r.params.get("device_id")) == null) {
                final NSDictionary user = new NSDictionary();
                user.put("id", r.params.get("device_id"));
                user.put("name", "Fan " + (((NSArray) users.objectForKey("going_users")).count() + 1));
                users.put("going_users", append((NSArray) users.objectForKey("going_users"), user));
            }
            return AppBackendServer.Answer.text(String.valueOf(((NSArray) users.objectForKey("going_users")).count()));
        });
        s.actions.put("tours/going/remove", r -> {
            final NSDictionary users = going.get(r.params.get("id"));
            if (users == null) return null;
            final java.util.List<NSObject> kept = new java.util.ArrayList<>();
            for (NSObject user : ((NSArray) users.objectForKey("going_users")).getArray())
                if (!((NSDictionary) user).objectForKey("id").toString().equals(r.params.get("device_id"))) kept.add(user);
            final boolean removed = kept.size() < ((NSArray) users.objectForKey("going_users")).count();
            users.put("going_users", new NSArray(kept.toArray(new NSObject[0])));
            return AppBackendServer.Answer.text(removed ? "1" : "0");
        });
        s.actions.put("tours/photos", r -> photos.containsKey(r.params.get("id")) ? AppBackendServer.Answer.plist(photos.get(r.params.get("id"))) : null);
        // multipart: body (the caption) and the picture "image"; the photo is listed with its caption and size
        s.actions.put("tours/photos/upload", r -> {
            final NSDictionary list = photos.get(r.params.get("id"));
            final byte[] image = r.files.get("image");
            if (list == null || image == null || image.length == 0) return null;
            final NSDictionary photo = new NSDictionary();
            photo.put("id", String.valueOf(((NSArray) list.objectForKey("photos")).count() + 1));
            photo.put("body", String.valueOf(r.params.get("body")));
            photo.put("size", String.valueOf(image.length));
            list.put("photos", append((NSArray) list.objectForKey("photos"), photo));
            return AppBackendServer.Answer.text("true");
        });
    }

    private static NSArray append(NSArray array, NSObject item) {
        final NSObject[] now = java.util.Arrays.copyOf(array.getArray(), array.count() + 1);
        now[now.length - 1] = item;
        return new NSArray(now);
    }

    /** the item of the array `key` whose id is `id`, or null */
    static NSDictionary find(NSDictionary root, String key, String id) {
        for (NSObject item : ((NSArray) root.objectForKey(key)).getArray())
            if (((NSDictionary) item).objectForKey("id").toString().equals(id)) return (NSDictionary) item;
        return null;
    }

    /** each answer's share of the votes, in whole percents */
    private static void percentages(NSArray answers) {
        int total = 0;
        for (NSObject a : answers.getArray()) total += Integer.parseInt(((NSDictionary) a).objectForKey("votes").toString());
        for (NSObject a : answers.getArray()) {
            final NSDictionary answer = (NSDictionary) a;
            answer.put("results_percentage", String.valueOf(Math.round(100f * Integer.parseInt(answer.objectForKey("votes").toString()) / total)));
        }
    }
}
