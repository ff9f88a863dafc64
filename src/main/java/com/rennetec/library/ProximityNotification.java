package com.rennetec.library;

import java.io.Serializable;
import java.util.UUID;

// A notification raised for an event: its text, the event, the beacon/fence/wifi network/tag and the transition state
public class ProximityNotification implements Serializable {
    private final String title;
    private final String message;
    private Event event;
    private Object proximityObject;
    private UUID uuid;
    private int state;

    public ProximityNotification(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() { return title; }

    public String getMessage() { return message; }

    public Event getEvent() { return event; }

    public void setEvent(Event event) { this.event = event; }

    public Object getProximityObject() { return proximityObject; }

    public void setTransition(Transition transition) { this.proximityObject = transition; }

    public UUID getUUID() { return uuid; }

    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public int getState() { return state; }

    public void setState(int state) { this.state = state; }
}
