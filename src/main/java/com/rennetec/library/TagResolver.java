/*
 * Looks up tag records cache first and turns a resolved tag into an action delivered to a
 * listener.
 */
package com.rennetec.library;

public class TagResolver {
    ProximitySettings tagCache = ProximitySettings.getInstance();
    ServerAdapter serverApi;

    public TagResolver(ServerAdapter serverAdapter) {
        this.serverApi = serverAdapter;
    }

    public ServerTag resolveTag(String tagId) {
        ServerTag tag = this.tagCache.getServerTag(tagId);
        // A cached tag is reused only while not expired at the current time; otherwise the server
        // is asked and whatever it returns replaces the cache entry.
        if (tag == null || tag.isExpired(System.currentTimeMillis())) {
            tag = this.serverApi.tagDiscovery(new ServerTag(tagId, 0));
            this.tagCache.putServerTag(tagId, tag);
        }
        return tag;
    }

    public void dispatchTag(ServerTag tag, ProximityListener listener, String sessionId) {
        Event evt = tag.createEvent(listener.getContext(), EventType.ENTER_EVENT);
        Action action = null;

        // An enter event takes priority: its action is used when one exists, else the tag's own
        // action; with neither, nothing is dispatched.
        if (evt != null) {
            action = evt.getAction();
        } else {
            action = tag.getActionObject();
        }

        if(action != null) {
            int extraInfo = 0;
            if (evt != null) {
                evt.markShown(listener.getContext(), System.currentTimeMillis());
                tag.shouldTrigger(EventType.ENTER_EVENT, evt);
                // The event id rides along as extra info, or 0 without an event, before the action
                // is handed over under key "1".
                extraInfo = evt.getId();
            }
            listener.startProximityAction(tag.getId(), sessionId, 0, extraInfo);
            listener.processAction("1", tag, action);
        }
    }
}
