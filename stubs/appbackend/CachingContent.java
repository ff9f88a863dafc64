/*
 * Part of the backend stand-in (see AppBackendServer): what the offline caching (BatchDownloadManager) reads besides
 * the sections' own paths. "categories/section?section=<Section>&category_id=<id>" answers {items: [the items of the
 * section held at its lower-case path ("news"), under the same key, that carry that category_id]}.
 */
package appbackend;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

final class CachingContent {
    private CachingContent() {
    }

    static void install(AppBackendServer s) {
        s.actions.put("categories/section", request -> {
            final String key = request.params.getOrDefault("section", "").toLowerCase();
            final NSDictionary held = s.content.get(key);
            if (held == null || !(held.objectForKey(key) instanceof NSArray)) return null;
            final List<NSObject> found = new ArrayList<>();
            for (NSObject item : ((NSArray) held.objectForKey(key)).getArray())
                if (String.valueOf(request.params.get("category_id")).equals(String.valueOf(((NSDictionary) item).objectForKey("category_id"))))
                    found.add(item);
            final NSDictionary answer = new NSDictionary();
            answer.put("items", new NSArray(found.toArray(new NSObject[0])));
            return AppBackendServer.Answer.plist(answer);
        });
    }
}
