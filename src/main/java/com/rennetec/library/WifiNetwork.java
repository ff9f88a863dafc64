/*
 * Represents one configured wifi network as a Transition: its settings, its visit state and one
 * list of events per event type. createEvent, recordEvent, shouldTrigger and resetVisit each
 * choose among the enter, exit, dwell, connect and disconnect lists by EventType, then pick,
 * insert, replace or empty; any other type returns null or false, or does nothing. Events are
 * matched by getId, and ProximitySettings.pickBestEvent selects among them. isStale combines
 * firstSeenTime, the session timeout and the state constants.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WifiNetwork extends Transition implements Serializable {

    /**
     * Values stored in state, which starts at DISCOVERED; isStale treats ENTERED and DWELLED as
     * still present.
     */
    public static final int DISCOVERED = 0;
    public static final int ENTERED = 1;
    public static final int DWELLED = 2;
    public static final int EXITED = 3;

    private int wifiId = 0;
    private String name = null;
    private String description = null;
    private boolean active = false;
    private String visitId;
    private String macAddress;
    private boolean autoDiscover;
    private int dwellTime;
    private int accuracy;
    private long lastSeenTime;
    /**
     * -1 until setLastEventType is called.
     */
    private int lastEventType = -1;
    private long firstSeenTime;
    private boolean scanEnabled = false;
    private long lastStateTime;
    private int rssiOffset;
    private int enterRssi;
    private String networkId;
    private int exitRssi;
    private int state = DISCOVERED;
    /**
     * Event lists start empty and non-null; the setters for pending, sent and history store the
     * caller's list itself, so both sides share it.
     */
    private List pendingEvents = new ArrayList();
    private List enterEvents = new ArrayList();
    private List sentEvents = new ArrayList();
    private List dwellEvents = new ArrayList();
    private List historyEvents = new ArrayList();
    private List exitEvents = new ArrayList();
    private List connectEvents = new ArrayList();
    private List disconnectEvents = new ArrayList();
    private List customProperties = new ArrayList();

    /**
     * active and autoDiscover are Boolean and unboxed into boolean fields, so null for either
     * throws NullPointerException.
     */
    public WifiNetwork(int wifiId, String networkId, String name, String description, int
            enterRssi, int exitRssi, int rssiOffset, Boolean active, String macAddress, Boolean autoDiscover) {
        this.wifiId = wifiId;
        this.name = name;
        this.description = description;
        this.enterRssi = enterRssi;
        this.exitRssi = exitRssi;
        this.rssiOffset = rssiOffset;
        this.macAddress = macAddress;
        this.networkId = networkId;
        this.active = active;
        this.autoDiscover = autoDiscover;
    }

    /**
     * Replaces only the first event with the same id and reports whether it did; an event with a
     * new id is not added.
     */
    private boolean replaceEvent(Event evt, List events) {
        boolean replaced = false;
        int len = events.size();
        for (int i = 0; i < len; i++) {
            Event existingEvent = (Event) events.get(i);
            if (evt.getId() == existingEvent.getId()) {
                events.set(i, evt);
                replaced = true;
                break;
            }
        }
        return replaced;
    }

    /**
     * Insert-or-replace: the same first-match search as replaceEvent, then an append when nothing
     * matched, so recording one id twice keeps a single entry holding the later event.
     */
    private void putEvent(Event evt, List events) {
        boolean replaced = false;
        int len = events.size();
        for (int i = 0; i < len; i++) {
            Event existingEvent = (Event) events.get(i);
            if (evt.getId() == existingEvent.getId()) {
                events.set(i, evt);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            events.add(evt);
        }
    }

    @Override
    protected Event createEvent(Context ctx, EventType eventType) {
        List events = null;
        ProximitySettings settings = ProximitySettings.getInstance();
        switch (eventType) {
            case ENTER_EVENT:
                events = enterEvents;
                break;
            case EXIT_EVENT:
                events = exitEvents;
                break;
            case DWELL_EVENT:
                events = dwellEvents;
                break;
            case CONNECT_EVENT:
                events = connectEvents;
                break;
            case DISCONNECT_EVENT:
                events = disconnectEvents;
                break;
            default:
                return null;
        }
        // pickBestEvent returns null for an empty list, and for a list where no event has a
        // satisfied value of 0 or more.
        return settings.pickBestEvent(ctx, events);
    }

    String getNetworkId() {
        return networkId;
    }

    void setLastEventType(int eventType) {
        lastEventType = eventType;
    }

    void setFirstSeenTime(long time) {
        firstSeenTime = time;
    }

    /**
     * Swaps in a new empty list rather than clearing, so anyone still holding the old list keeps
     * its events.
     */
    @Override
    protected void resetVisit(EventType eventType) {
        switch (eventType) {
            case ENTER_EVENT:
                enterEvents = new ArrayList();
                break;
            case EXIT_EVENT:
                exitEvents = new ArrayList();
                break;
            case DWELL_EVENT:
                dwellEvents = new ArrayList();
                break;
            case CONNECT_EVENT:
                connectEvents = new ArrayList();
                break;
            case DISCONNECT_EVENT:
                disconnectEvents = new ArrayList();
                break;
            default:
                return;
        }
    }

    @Override
    protected void recordEvent(EventType eventType, Event evt) {
        List events = null;
        switch (eventType) {
            case ENTER_EVENT:
                events = enterEvents;
                break;
            case EXIT_EVENT:
                events = exitEvents;
                break;
            case DWELL_EVENT:
                events = dwellEvents;
                break;
            case CONNECT_EVENT:
                events = connectEvents;
                break;
            case DISCONNECT_EVENT:
                events = disconnectEvents;
                break;
            default:
                return;
        }
        putEvent(evt, events);
    }

    void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    /**
     * Appends without checking for an existing name; getValue decides how duplicates resolve.
     */
    void addCustomProperty(String key, String value) {
        customProperties.add(new NameValuePair(key, value));
    }

    void setPendingEvents(List pendingEvents) {
        this.pendingEvents = pendingEvents;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    int getLastEventType() {
        return lastEventType;
    }

    void setEnterRssi(int rssi) {
        enterRssi = rssi;
    }

    void setLastStateTime(long lastStateTime) {
        this.lastStateTime = lastStateTime;
    }

    void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    void setSentEvents(List sentEvents) {
        this.sentEvents = sentEvents;
    }

    void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    /**
     * True only when an event with the same id is already in the list, in which case it is also
     * replaced.
     */
    @Override
    protected boolean shouldTrigger(EventType eventType, Event evt) {
        List events = null;
        switch (eventType) {
            case ENTER_EVENT:
                events = enterEvents;
                break;
            case EXIT_EVENT:
                events = exitEvents;
                break;
            case DWELL_EVENT:
                events = dwellEvents;
                break;
            case CONNECT_EVENT:
                events = connectEvents;
                break;
            case DISCONNECT_EVENT:
                events = disconnectEvents;
                break;
            default:
                return false;
        }
        return replaceEvent(evt, events);
    }

    int getEnterRssi() {
        return enterRssi;
    }

    void setExitRssi(int rssi) {
        exitRssi = rssi;
    }

    void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    void setHistoryEvents(List historyEvents) {
        this.historyEvents = historyEvents;
    }

    int getExitRssi() {
        return exitRssi;
    }

    void setRssiOffset(int rssiOffset) {
        this.rssiOffset = rssiOffset;
    }

    /**
     * The duration is kept in lastSeenTime, and getDuration reads it back.
     */
    @Override
    void setDuration(long duration) {
        lastSeenTime = duration;
    }

    String getMacAddress() {
        return macAddress;
    }

    void setState(int state) {
        this.state = state;
    }

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    protected boolean isAutoDiscover() {
        return autoDiscover;
    }

    long getFirstSeenTime() {
        return firstSeenTime;
    }

    protected void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getDescription() {
        return description;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    @Override
    public int getId() {
        return wifiId;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Scans every property and keeps the last match, so with repeated names the latest added wins;
     * returns null when none matches, and a property with a null name throws NullPointerException
     * here.
     */
    public String getValue(String name) {
        String value = null;
        for (NameValuePair nv : (List<NameValuePair>)customProperties) {
            if (nv.getName().equals(name)) {
                value = nv.getValue();
            }
        }
        return value;
    }

    @Override
    public String getVisitID() {
        return visitId;
    }

    /**
     * Six fixed entries come first, then custom properties in the order added; a custom property
     * named id or state is appended, not merged, and blescan reports autoDiscover, not
     * scanEnabled.
     */
    public List<NameValuePair> getWifiProperties() {
        List properties = new ArrayList();
        properties.add(new NameValuePair("id", String.valueOf(getId())));
        properties.add(new NameValuePair("name", getName()));
        properties.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
        properties.add(new NameValuePair("state", String.valueOf(getState())));
        properties.add(new NameValuePair("state_time", String.valueOf(getLastStateTime())));
        properties.add(new NameValuePair("blescan", String.valueOf(isAutoDiscover())));
        for (NameValuePair nv : (List<NameValuePair>)customProperties) {
            properties.add(nv);
        }
        return properties;
    }

    boolean isScanEnabled() {
        return scanEnabled;
    }

    protected int getState() {
        return state;
    }

    @Override
    long getDuration() {
        return lastSeenTime;
    }

    /**
     * Starts a new visit with a fresh random UUID; visitId is null until this or setVisitId runs.
     */
    @Override
    void reset() {
        visitId = UUID.randomUUID().toString();
    }

    List getPendingEvents() {
        return pendingEvents;
    }

    List getSentEvents() {
        return sentEvents;
    }

    List getHistoryEvents() {
        return historyEvents;
    }

    long getLastStateTime() {
        return lastStateTime;
    }

    /**
     * Example with the default 7,200,000 ms timeout: first seen 10,800,000 ms ago in state EXITED
     * or DISCOVERED is stale, the same in ENTERED or DWELLED is not, and a firstSeenTime of 0 is
     * never stale.
     */
    boolean isStale() {
        boolean stale = false;
        if (getFirstSeenTime() > 0) {
            long sessionLength = System.currentTimeMillis() - getFirstSeenTime();
            // The timeout is read from the singleton on each call, so a later setSessionTimeout
            // applies at once.
            long timeout = ProximitySettings.getInstance().getSessionTimeout();
            if (sessionLength > timeout && getState() != WifiNetwork.ENTERED &&
                    getState() != WifiNetwork.DWELLED) {
                stale = true;
            }
        }
        return stale;
    }

    protected int getAccuracy() {
        return accuracy;
    }
}
