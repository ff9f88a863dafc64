// Stand-in for the Brightcove player's Event (not served): an event of a given type.
package com.brightcove.player.event;

public class Event {

    private final String type;

    public Event(String type) {
        this.type = type;
    }
}
