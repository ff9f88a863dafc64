/*
 * Models one detected beacon as a Transition: its identity (uuid, major, minor, rssi at 1 m), its
 * latest readings, location and visit state, and four lists of events, one per event type.
 * recordEvent files an event into the list for its type, keyed by event id; shouldTrigger tests
 * for and refreshes an event already in that list; createEvent hands the list to
 * ProximitySettings.pickBestEvent; resetVisit empties it. isStale and isGone compare the enter and
 * last-seen times with the timeout from ProximitySettings, and reset gives each visit a new random
 * id.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Beacon extends Transition implements Serializable, Cloneable {

    /**
     * Values for the state field, which starts at DISCOVERED both here and in the constructor;
     * isStale treats only ENTERED and DWELLED as still active.
     */
    public static final int DISCOVERED = 0;
    public static final int ENTERED = 1;
    public static final int DWELLED = 2;
    public static final int EXITED = 3;
    public static final int HOVERED = 4;

    private double latitude = 0;
    private double longitude = 0;
    private double distance;
    private float speed, heading;
    /**
     * Each flag is set to true by its matching setter and no shown code sets it back to false, so
     * it tells whether a value was ever supplied rather than whether it is current.
     */
    private boolean hasDistance, hasSpeed, hasHeading;
    /**
     * Stays -1 until setDistanceLevel is called.
     */
    private int distanceLevel = -1;
    private boolean ignored = false;
    private byte[] data;
    private int state = DISCOVERED;
    /**
     * Holds NameValuePair items in insertion order; getBeaconProperties appends them after the
     * fixed fields and getValue searches them.
     */
    private List extraProperties = new ArrayList();
    /**
     * Defaults that remain until setDwellTime or setHoverTime replace them; getBeaconProperties
     * reports only the dwell time.
     */
    private int dwellTime = 60000;
    private int hoverTime = 10000;
    private int score = 0;
    private long lastSeenTime = 0;
    /**
     * Each list holds at most one event per event id, because recordEvent goes through
     * addOrReplaceEvent.
     */
    private List enterEvents = new ArrayList();
    private List dwellEvents = new ArrayList();
    private List hoverEvents = new ArrayList();
    private List exitEvents = new ArrayList();
    private long dwellStartTime;
    private long hoverStartTime;
    private float accuracy;
    private long duration;
    private String visitID;

    /**
     * The three timestamps come from separate clock reads, so they can differ by a millisecond.
     * visitID stays null until reset is called.
     */
    public Beacon(String uuid, int major, int minor, String name, int rssiAt1m) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.name = name;
        this.rssiAt1m = rssiAt1m;
        enterTime = System.currentTimeMillis();
        state = DISCOVERED;
        stateTime = System.currentTimeMillis();
        lastSeenTime = System.currentTimeMillis();
    }

    @Override
    protected void setDuration(long duration) {
        this.duration = duration;
    }


    @Override
    protected long getDuration() {
        return this.duration;
    }

    /**
     * Overwrites only the first event whose id matches and never adds one, so the list keeps its
     * size; the false result tells shouldTrigger that no event with that id has been recorded yet.
     */
    private boolean replaceEvent(Event targetEvent, List events) {
        int len = events.size();
        for (int i = 0; i < len; i++) {
            Event event = (Event) events.get(i);
            if (targetEvent.getId() == event.getId()) {
                events.set(i, targetEvent);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps ids unique within a list: an event whose id is already present takes that slot, and
     * otherwise it goes on the end. Recording ids 3, 5, 3 leaves two entries, with the second 3 in
     * the first slot.
     */
    private void addOrReplaceEvent(Event targetEvent, List events) {
        boolean replaced = false;
        int len = events.size();
        for (int i = 0; i < len; i++) {
            Event event = (Event) events.get(i);
            if (targetEvent.getId() == event.getId()) {
                events.set(i, targetEvent);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            events.add(targetEvent);
        }
    }
    private double filteredX = 0;
    private double filteredY = 0;

    private String uuid;
    private int major;
    private int minor;
    private String name;
    private String serverName;

    private long stateTime;
    private long enterTime;

    private int rssiAt1m;
    private int rssi;
    private int id;
    private long ttl;
    private String tag;
    private String timezone;

    protected int getScore() {
        return score;
    }

    /**
     * Other types return null without calling the settings. A list emptied by resetVisit is still
     * passed to pickBestEvent.
     */
    @Override
    protected Event createEvent(Context context, EventType type) {
        ProximitySettings settings = ProximitySettings.getInstance();
        List eventList = null;

        switch (type) {
            case ENTER_EVENT:
                eventList = enterEvents;
                break;
            case EXIT_EVENT:
                eventList = exitEvents;
                break;
            case DWELL_EVENT:
                eventList = dwellEvents;
                break;
            case HOVER_EVENT:
                eventList = hoverEvents;
                break;
            default:
                return null;
        }

        return settings.pickBestEvent(context, eventList);
    }

    String getTimezone() {
        return timezone;
    }

    void setDwellStartTime(long dwellStartTime) {
        this.dwellStartTime = dwellStartTime;
    }

    void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    void setHoverStartTime(long hoverStartTime) {
        this.hoverStartTime = hoverStartTime;
    }

    void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    void setHoverTime(int hoverTime) {
        this.hoverTime = hoverTime;
    }

    protected void setLastSeenTime(long time) {
        this.lastSeenTime = time;
    }

    /**
     * A fresh list is assigned rather than the old one cleared, so anyone still holding the old
     * list keeps its contents. Other event types leave every list as it is.
     */
    @Override
    protected void resetVisit(EventType type) {
        switch (type) {
            case ENTER_EVENT:
                enterEvents = new ArrayList();
                break;
            case EXIT_EVENT:
                exitEvents = new ArrayList();
                break;
            case DWELL_EVENT:
                dwellEvents = new ArrayList();
                break;
            case HOVER_EVENT:
                hoverEvents = new ArrayList();
                break;
        }
    }

    /**
     * Event types other than the four handled ones are dropped without being stored.
     */
    @Override
    protected void recordEvent(EventType type, Event event) {
        List events;
        switch (type) {
            case ENTER_EVENT:
                events = enterEvents;
                break;
            case EXIT_EVENT:
                events = exitEvents;
                break;
            case DWELL_EVENT:
                events = dwellEvents;
                break;
            case HOVER_EVENT:
                events = hoverEvents;
                break;
            default:
                return;
        }

        addOrReplaceEvent(event, events);
    }

    void setServerName(String serverName) {
        this.serverName = serverName;
    }

    void addExtraProperty(String name, String value) {
        extraProperties.add(new NameValuePair(name, value));
    }

    void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    protected long getLastSeenTime() {
        return this.lastSeenTime;
    }

    void setFilteredX(double filteredX) {
        this.filteredX = filteredX;
    }

    void setSpeed(float speedInMpS) {
        this.speed = speedInMpS;
        hasSpeed = true;
    }
    void setHeading(float yaw) {
        this.heading = yaw;
        hasHeading = true;
    }

    protected void setScore(int score) {
        this.score = score;
    }

    void setFilteredY(double filteredY) {
        this.filteredY = filteredY;
    }

    void setId(int id) {
        this.id = id;
    }

    void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }

    void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * Returns true only when an event with the same id was recorded earlier for this type, and in
     * that case also stores the passed event in its place. A first-time event gives false, so
     * recordEvent has to run before this can succeed.
     */
    @Override
    protected boolean shouldTrigger(EventType type, Event event) {
        switch (type) {
            case ENTER_EVENT:
                return replaceEvent(event, enterEvents);
            case EXIT_EVENT:
                return replaceEvent(event, exitEvents);
            case DWELL_EVENT:
                return replaceEvent(event, dwellEvents);
            case HOVER_EVENT:
                return replaceEvent(event, hoverEvents);
        }

        return false;
    }

    void setTag(String tag) {
        this.tag = tag;
    }

    void setRssiAt1m(int rssiAt1m) {
        this.rssiAt1m = rssiAt1m;
    }

    long getEnterTime() {
        return this.enterTime;
    }

    void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    void setTtl(long ttl) {
        this.ttl = ttl;
    }

    boolean isIgnored() {
        return ignored;
    }

    int getDistanceLevel() {
        return distanceLevel;
    }

    void setDistance(double distance) {
        this.distance = distance;
        hasDistance = true;
    }

    void setState(int state) {
        this.state = state;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
    }

    long getStateTime() {
        return stateTime;
    }

    void setDistanceLevel(int distLevel) {
        this.distanceLevel = distLevel;
    }

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }


    /**
     * Called once per visit, each call replaces the visit id with a new random UUID.
     */
    @Override
    void reset() {
        visitID = UUID.randomUUID().toString();
    }

    /**
     * Counts the time to live down by one.
     * @return true if the time to live had already run out before this call
     */
    boolean tickTtl() {
        // The old value is compared before the decrement: with ttl 1 the first call returns false
        // and leaves 0, and the next returns true and leaves -1.
        return ttl-- < 1;
    }

    /**
     * True once the beacon was entered longer ago than the configured timeout
     * and it is neither entered nor dwelled
     */
    boolean isStale() {
        // Elapsed time is in milliseconds. With a timeout of 30000 and an enter time 40000 ms ago,
        // an EXITED beacon is stale and a DWELLED one is not.
        return (System.currentTimeMillis() - getEnterTime()) > ProximitySettings.getInstance().getBeaconTimeout() &&
                (getState() != ENTERED && getState() != DWELLED);
    }

    byte[] getData() {
        return data;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    String getTag() {
        return tag;
    }

    double getFilteredX() {
        return filteredX;
    }

    double getFilteredY() {
        return filteredY;
    }

    long getDwellStartTime() {
        return dwellStartTime;
    }

    long getHoverStartTime() {
        return hoverStartTime;
    }

    double getDistance() {
        return distance;
    }
    float getSpeed() {
        return speed;
    }
    float getHeading() {
        return heading;
    }
    boolean hasDistance() {
        return hasDistance;
    }
    boolean hasSpeed() {
        return hasSpeed;
    }
    boolean hasHeading() {
        return hasHeading;
    }


    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Builds a new list on each call: twelve fixed entries, then every extra property. A null
     * name, timezone or server name goes in as a null value, and an extra property with the same
     * name as a fixed entry appears a second time.
     */
    public List<NameValuePair> getBeaconProperties() {
        List beaconProperties = new ArrayList();

        beaconProperties.add(new NameValuePair("id", String.valueOf(getId())));
        beaconProperties.add(new NameValuePair("uuid", getUuid()));
        beaconProperties.add(new NameValuePair("major", String.valueOf(getMajor())));
        beaconProperties.add(new NameValuePair("minor", String.valueOf(getMinor())));
        beaconProperties.add(new NameValuePair("name", getName()));
        beaconProperties.add(new NameValuePair("timezone", getTimezone()));
        beaconProperties.add(new NameValuePair("server_name", getServerName()));
        beaconProperties.add(new NameValuePair("latitude", String.valueOf(getLatitude())));
        beaconProperties.add(new NameValuePair("longitude", String.valueOf(getLongitude())));
        beaconProperties.add(new NameValuePair("dwell_time", String.valueOf(getDwellTime())));
        beaconProperties.add(new NameValuePair("state", String.valueOf(getState())));
        beaconProperties.add(new NameValuePair("state_time", String.valueOf(getStateTime())));

        Iterator it = extraProperties.iterator();

        while (it.hasNext()) {
            NameValuePair item = (NameValuePair) it.next();
            beaconProperties.add(item);
        }

        return beaconProperties;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    public int getHoverTime() {
        return hoverTime;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public int getRssi_1m() {
        return rssiAt1m;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public int getState() {
        return state;
    }

    /**
     * Walks the whole list without stopping early, so when a name was added more than once the
     * last value added wins. Returns null when no entry matches.
     */
    public String getValue(String name) {
        String x = null;
        Iterator it = extraProperties.iterator();

        while (it.hasNext()) {
            NameValuePair item = (NameValuePair) it.next();
            if (item.getName().equals(name))
                x = item.getValue();
        }
        return x;
    }

    @Override
    public String getVisitID() {
        return visitID;
    }

    // Scan and registration state kept by the service
    private long transitionState;
    private boolean registering;
    private String address;
    private double altitude;
    private float bearing;
    private long locationTime;
    private long lastUpdateTime;
    private long ignoredTime;
    private long scoreTime;
    private byte[] scanRecord;

    /**
     * The same field feeds getTransitionState and getValidCount.
     */
    void setTransitionState(long transitionState) { this.transitionState = transitionState; }

    long getTransitionState() { return transitionState; }

    /**
     * Keeps only the low 32 bits of transitionState, so values up to Integer.MAX_VALUE come back
     * unchanged.
     */
    int getValidCount() { return (int) transitionState; }

    void setRegistering(boolean registering) { this.registering = registering; }

    // until the manager server has answered with the beacon's id
    boolean isRegistering() { return registering && needsRegistration(); }

    /**
     * Reports the raw flag, whereas isRegistering also requires that needsRegistration holds,
     * meaning the id is still 0 and the beacon is not ignored.
     */
    boolean isValidating() { return registering; }

    // Registered with the manager server once it has a server id
    boolean needsRegistration() { return getId() == 0 && !isIgnored(); }

    // Not seen for longer than the beacon timeout
    boolean isGone() { return (System.currentTimeMillis() - getLastSeenTime()) > ProximitySettings.getInstance().getBeaconTimeout(); }

    void setAddress(String address) { this.address = address; }

    void setAltitude(double altitude) { this.altitude = altitude; }

    void setBearing(float bearing) { this.bearing = bearing; }

    void setLocationTime(long locationTime) { this.locationTime = locationTime; }

    void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }

    /**
     * Also marks the beacon ignored, which makes needsRegistration and isRegistering return false
     * from then on.
     */
    void setIgnoredTime(long ignoredTime) { this.ignoredTime = ignoredTime; setIgnored(true); }

    /**
     * Read back by getScoreTime, unlike the other timestamps here, which have setters only.
     */
    void setScoreTime(long scoreTime) { this.scoreTime = scoreTime; }

    long getScoreTime() { return scoreTime; }

    void setScanRecord(byte[] scanRecord) { this.scanRecord = scanRecord; }
}
