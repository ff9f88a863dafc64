// Stand-in for the Brightcove player's EventEmitter (not served): listeners that hear an event type once.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public class EventEmitter {

    private final List<Object[]> once = new ArrayList<>();

    public int once(String type, EventListener listener) {
        once.add(new Object[] {type, listener});
        return once.size();
    }

    public void emit(String type) {
        for (Object[] entry : new ArrayList<>(once)) {
            if (entry[0].equals(type)) {
                once.remove(entry);
                ((EventListener) entry[1]).processEvent(new Event(type));
            }
        }
    }
}
