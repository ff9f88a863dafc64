/*
 * Models one circular or polygon geofence and decides, sample by sample, whether a device location
 * counts as inside it. The constructor derives a hysteresis band (inner and outer radius) and an
 * accuracy limit from ProximitySettings. checkEnter and checkExit sort each location into no
 * usable fix, inside, in the band or outside, and hand it to handleNoSignal, handleInside,
 * handleDwelling or handleOutside. Their answer depends on the current state and on the dwellCount
 * and rangeCount sample counters they update. Per-type event pools back the Transition hooks, the
 * fence converts itself to a Play services Geofence, and serialization drops the polygon and
 * rebuilds it from the geometry string.
 */
package com.rennetec.library;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.Geofence;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Fence extends Transition implements Serializable {

	// enumerate the state constants
	public static final int DISCOVERED = 0;
	public static final int ENTERED = 1;
	public static final int DWELLED = 2;
	public static final int EXITED = 3;
	/**
	 * markRangeIn and markRangeOut set these two states and zero rangeCount at the same time.
	 */
	public static final int RANGE_IN = 4;
	public static final int RANGE_OUT = 5;
    
	private int id;
	private String name;
	private double latitude;
	private double longitude;
	private int radius;
	private int dwellTime;
	private long stateTime;
	private boolean bleScan;
	private int state = DISCOVERED;
	private int counter;
	private String visitId;
	private int sequence;
	/**
	 * Streak of inside samples seen in a RANGE state: handleInside counts it up, while
	 * handleDwelling and handleOutside reset it.
	 */
	private int rangeCount;
	/**
	 * Streak of outside samples while ENTERED or DWELLED; any inside or band sample resets it to
	 * zero.
	 */
	private int dwellCount;
	private long createdTime;
	private boolean refreshOnExit;
	/**
	 * innerRadius and outerRadius are computed once in the constructor; setRadius does not
	 * recompute them.
	 */
	private double innerRadius;
	private double outerRadius;
	private double accuracyLimit;
	private String geometry;
	/**
	 * Built from geometry by createPolygon; writeObject leaves it out and readObject rebuilds it.
	 */
	private GeoPolygon polygon;

	/**
	 * One pool per event type, each holding at most one event per id through addOrReplaceEvent.
	 */
	private List enterEvents = new ArrayList();
	private List dwellEvents = new ArrayList();
	private List exitEvents = new ArrayList();
	private List properties = new ArrayList();

	/**
	 * The value 1, together with a polygon, selects the polygon test in checkExit; any other value
	 * uses the radius band.
	 */
	private int exitStrategy = 0;
	private long timestamp;

	/**
	 * bleScan and refreshOnExit are Boolean objects unboxed into primitive fields, so passing null
	 * for either throws NullPointerException.
	 */
	public Fence(int id, String name, double lat, double lng, int radius, int dwellTime, int initialState, Boolean bleScan, Boolean refreshOnExit) {
		this.setId(id);
		this.setName(name);
		this.setLatitude(lat);
		this.setLongitude(lng);
		this.setRadius(radius);
		this.setDwellTime(dwellTime);
		this.setState(initialState);
		this.setBleScan(bleScan);
		this.createdTime = System.currentTimeMillis();
		this.refreshOnExit = refreshOnExit;
		
		double smoothingFactor = ProximitySettings.getInstance().getSmoothingFactor();
		// Example: radius 100 with smoothing factor 0.1 gives inner 90 and outer 110 metres; a
		// distance between the two counts as neither clearly in nor out.
		this.innerRadius = radius - (radius * smoothingFactor);
		this.outerRadius = radius + (radius * smoothingFactor);
		
		double distanceLimit = ProximitySettings.getInstance().getMaxDistance();
		// A max distance under 10 acts as a multiple of the radius (2 with radius 100 gives 200);
		// otherwise it is an absolute limit (50 gives 50).
		if (distanceLimit < 10) {
			this.accuracyLimit = radius * distanceLimit;
		} else {
			this.accuracyLimit = distanceLimit;
		}
	}

	/**
	 * Returns null for any type other than enter, dwell or exit; otherwise ProximitySettings picks
	 * from that type's pool.
	 */
	@Override
	protected Event createEvent(Context context, EventType eventType) {
		ProximitySettings settings = ProximitySettings.getInstance();
		
		List pool = null;
		switch (eventType) {
		case ENTER_EVENT:
			pool = enterEvents;
			break;
		case DWELL_EVENT:
			pool = dwellEvents;
			break;
		case EXIT_EVENT:
			pool = exitEvents;
			break;
		default:
			return null;
		}
		
		return settings.pickBestEvent(context, pool);
	}

	/**
	 * Replaces the pool with a fresh list, so events recorded earlier for that type no longer make
	 * shouldTrigger return true.
	 */
	@Override
	protected void resetVisit(EventType eventType) {

		switch (eventType) {
		case ENTER_EVENT:
			enterEvents = new ArrayList();
			break;
		case DWELL_EVENT:
			dwellEvents = new ArrayList();
			break;
		case EXIT_EVENT:
			exitEvents = new ArrayList();
			break;
		default:
			break;

		}

	}

	/**
	 * Events are keyed by getId: a repeated id replaces the earlier entry in place instead of
	 * adding a second one.
	 */
	@Override
	protected void recordEvent(EventType eventType, Event event) {

		List pool = null;
		switch (eventType) {
		case ENTER_EVENT:
			pool = enterEvents;
			break;
		case DWELL_EVENT:
			pool = dwellEvents;
			break;
		case EXIT_EVENT:
			pool = exitEvents;
			break;
		default:
			return;
		}

		this.addOrReplaceEvent(event, pool);

	}

	/**
	 * Returns true when the location should count as inside. Missing, inaccurate and stale fixes
	 * are filtered before any geometry test, and an unmonitored fence reports true for every
	 * non-null location.
	 */
	protected boolean checkEnter(Context context, Location location) {

		if (location == null) {
			return handleNoSignal();
		}

		if (this.isMonitored() == false) {
			// radius is too large and there is no polygon
			return true;
		}

		// A fix without accuracy, or with accuracy above accuracyLimit, is treated like no fix, so
		// the state-dependent handleNoSignal decides.
		if ((location.hasAccuracy() == false) || (location.getAccuracy() > this.getAccuracyLimit())) {
			return this.handleNoSignal();
		}

		// Age is computed in whole seconds before it is compared with getRefreshInterval.
		long age = (System.currentTimeMillis() - location.getTime()) / 1000;
		if (age > ProximitySettings.getInstance().getRefreshInterval()) {
			return this.handleNoSignal();
		}

		// A polygon takes precedence over the circle and has no band, so a point is only ever
		// inside or outside.
		if (this.getPolygon() != null) {

			if (this.getPolygon().containsPoint(context, location.getLongitude(), location.getLatitude())) {
				return this.handleInside();
			} else {
				return this.handleOutside();
			}

		}

		float[] results = new float[1];
		Location.distanceBetween(this.getLatitude(), this.getLongitude(), location.getLatitude(), location.getLongitude(), results);

		double currentDistance = results[0];

		// Example with inner 90 and outer 110: 80 m goes to handleInside, 120 m to handleOutside
		// and 100 m to handleDwelling.
		if (currentDistance <= this.getInnerRadius()) {
			return this.handleInside();
		}

		if (currentDistance >= this.getOuterRadius()) {
			return this.handleOutside();
		}

		return this.handleDwelling();

	}

	/**
	 * Returns true when the location should count as having left, by negating the same handlers
	 * checkEnter uses. Unlike checkEnter, it consults neither isMonitored nor accuracyLimit.
	 */
	protected boolean checkExit(Context context, Location location) {

		if (location == null) {
			return !this.handleNoSignal();
		}

		if (location.hasAccuracy() == false) {
			return !this.handleNoSignal();
		}

		long age = (System.currentTimeMillis() - location.getTime()) / 1000;
		if (age > ProximitySettings.getInstance().getRefreshInterval()) {
			return !this.handleNoSignal();
		}

		float[] results = new float[1];
		Location.distanceBetween(this.getLatitude(), this.getLongitude(), location.getLatitude(), location.getLongitude(), results);
		float currentDistance = results[0];

		// The polygon path runs only with a polygon and exitStrategy 1. It first treats any fix
		// farther than radius plus accuracy from the centre as outside, then tests containment.
		if ((this.getPolygon() == null) || (this.getExitStrategy() != 1)) {
			// radius based logic
			if (currentDistance <= this.getInnerRadius()) {
				return !this.handleInside();
			}

			// The exit edge is widened by the fix accuracy: outer 110 with accuracy 30 needs at
			// least 140 m, and 110 to 140 m still goes to handleDwelling.
			if (currentDistance >= (this.getOuterRadius() + location.getAccuracy()))  {
				return !this.handleOutside();
			}

			return !this.handleDwelling();
		} else {
			// polygon logic 
			if (currentDistance >= (this.getRadius() + location.getAccuracy())) {
				return !this.handleOutside();
			}

			if (this.getPolygon().containsPoint(context, location.getLongitude(), location.getLatitude())) {
				return !this.handleInside();
			} else {
				return !this.handleOutside();
			}
		}

	}

	/**
	 * With no usable fix, ENTERED or DWELLED keeps reporting inside until dwellCount reaches
	 * minSamples. RANGE states report inside only once rangeCount has reached maxSamples, and
	 * other states report outside. No counter changes here.
	 */
	private boolean handleNoSignal() {
		switch (this.state) {
		case ENTERED:
		case DWELLED:
			return this.dwellCount < ProximitySettings.getInstance().getMinSamples();
		case RANGE_IN:
		case RANGE_OUT:
			return this.rangeCount >= ProximitySettings.getInstance().getMaxSamples();
		default:
			return false;
		}
	}
	
	/**
	 * For an entered fence, an inside sample resets dwellCount. In a RANGE state each sample
	 * counts: with maxSamples 3, the first two return false and the third returns true. Every
	 * other state accepts at once.
	 */
	private boolean handleInside() {
		boolean validInside = false;
		
		switch (this.state) {
		case ENTERED:
		case DWELLED:
			validInside = true;
			this.dwellCount = 0;
			break;
		case RANGE_IN:
		case RANGE_OUT:
			this.rangeCount++;
			validInside = this.rangeCount >= ProximitySettings.getInstance().getMaxSamples();
			break;
		case DISCOVERED:
			validInside = true;
			break;
		case EXITED:
			validInside = true;
			break;
		default:
			validInside = true;
			break;	
		}
		
		return validInside;
	}

	/**
	 * A band sample keeps an entered fence inside and resets dwellCount, but is never enough to
	 * enter from any other state; in a RANGE state it restarts the rangeCount streak.
	 */
	private boolean handleDwelling() {
		boolean validDwell = false;
		
		switch (this.state) {
		case ENTERED:
		case DWELLED:
			validDwell = true;
			this.dwellCount = 0;
			break;
		case RANGE_IN:
		case RANGE_OUT:
			this.rangeCount = 0;
			validDwell = false;
			break;
		case DISCOVERED:
			validDwell = false;
			break;
		case EXITED:
			validDwell = false;
			break;
		default:
			break;	
		}
		
		return validDwell;
	}
	
	/**
	 * An entered fence stays inside until enough consecutive outside samples arrive: with
	 * minSamples 3, the first two return true and the third returns false. Other states return
	 * false, and a RANGE state also restarts its streak.
	 */
	private boolean handleOutside() {
		
		boolean validOutside = false;
		
		switch (this.state) {
		case ENTERED:
		case DWELLED:
			this.dwellCount++;
			validOutside = this.dwellCount < ProximitySettings.getInstance().getMinSamples();
			break;
		case RANGE_IN:
		case RANGE_OUT:
			this.rangeCount = 0;
			validOutside = false;
			break;
		case DISCOVERED:
			validOutside = false;
			break;
		case EXITED:
			validOutside = false;
			break;
		default:
			break;	
		}
		
		return validOutside;
	}
	

	/**
	 * True only when an event with the same id was recorded earlier for this type; that entry is
	 * then swapped for the new one. An unseen id returns false and is not added.
	 */
	@Override
	protected boolean shouldTrigger(EventType eventType, Event event) {
		
		// should we trigger the event?  This is the point that we do the de-duplication.

		List pool = null;
		switch (eventType) {
		case ENTER_EVENT:
			pool = enterEvents;
			break;
		case DWELL_EVENT:
			pool = dwellEvents;
			break;
		case EXIT_EVENT:
			pool = exitEvents;
			break;
		default:
			return false;
		}

		return this.replaceEvent(event, pool);

	}

	protected boolean isBleScan() {
		return bleScan;
	}

	int getSequence() {
		return sequence;
	}

	void setSequence(int sequence) {
		this.sequence = sequence;
	}

	void setCounter(int counter) {
		this.counter = counter;
	}

	protected int getCounter() {
		return counter;
	}

	void setRangeCount(int rangeCount) {
		this.rangeCount = rangeCount;
	}

	public int getRadius() {
		return radius;
	}

	void setDwellTime(int dwellTime) {
		this.dwellTime = dwellTime;
	}

	public int getDwellTime() {
		return dwellTime;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLatitude() {
		return latitude;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLongitude() {
		return longitude;
	}

	void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	void setStateTime(long stateTime) {
		this.stateTime = stateTime;
	}

	long getCreatedTime() {
		return createdTime;
	}

	void setState(int state) {
		this.state = state;
	}

	protected int getState() {
		return state;
	}

	void setBleScan(boolean bleScan) {
		this.bleScan = bleScan;
	}


	void setId(int id) {
		this.id = id;
	}

	@Override
	public int getId() {
		return id;
	}

	public String getGeometry() {
		return geometry;
	}

	void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Monitored when the radius is under the distance limit or a polygon exists; checkEnter
	 * reports an unmonitored fence as inside.
	 */
	protected boolean isMonitored() {
		return ((radius < ProximitySettings.getInstance().getDistanceLimit()) || (polygon != null));
	}

	double getInnerRadius() {
		return innerRadius;
	}

	double getOuterRadius() {
		return outerRadius;
	}

	double getAccuracyLimit() {
		return accuracyLimit;
	}

	boolean isRefreshOnExit() {
		return refreshOnExit;
	}

	public int getExitStrategy() {
		return exitStrategy;
	}

	public void setExitStrategy(int exitStrategy) {
		this.exitStrategy = exitStrategy;
	}

	public GeoPolygon getPolygon() {
		return polygon;
	}

	/**
	 * geometry is stored even when parsing fails; in that case, or when it is null, polygon keeps
	 * its previous value.
	 */
	public void setGeometry(Context context, String geometry) {
		this.geometry = geometry;
		this.createPolygon(context, geometry);
	}
	
	void addProperty(String key, String value) {
		this.properties.add(new NameValuePair(key, value));
	}
	
	/**
	 * Scans every property without stopping, so with duplicate keys the last one added wins;
	 * returns null when the key is absent.
	 */
	public String getValue(String key) {
		
		String ret = null;
		for (Iterator ite = this.properties.iterator(); ite.hasNext();) {
			NameValuePair item = (NameValuePair)ite.next();
			if(item.getName().equals(key)) {
				ret = item.getValue();
			}
		}
		
		return ret;
	}
	
	/**
	 * Maps Play services transition codes to fence states; any other code resets the fence to
	 * DISCOVERED.
	 */
	protected void setStateFromTransition(int transition){

		switch (transition) {
		case Geofence.GEOFENCE_TRANSITION_ENTER:
			this.setState(Fence.ENTERED);
			break;
		case Geofence.GEOFENCE_TRANSITION_DWELL:
			this.setState(Fence.DWELLED);
			break;
		case Geofence.GEOFENCE_TRANSITION_EXIT:
			this.setState(Fence.EXITED);
			break;
		default:
			this.setState(Fence.DISCOVERED);
			break;
		}

	}

	protected void markRangeIn() {
		
		this.setState(Fence.RANGE_IN);
		this.setRangeCount(0);

	}

	protected void markRangeOut() {
		
		this.setState(Fence.RANGE_OUT);
		this.setRangeCount(0);
		
	}

	/**
	 * Stale once more than the scan interval has passed since stateTime, which only setStateTime
	 * updates.
	 */
	boolean isStale(long now) {
		// the state is stale when we haven't seen it in a long time
		return (now - this.stateTime) > ProximitySettings.getInstance().getScanInterval();
	}

	/**
	 * With BLE scanning enabled, small fences are enlarged to the signal threshold: radius 50 with
	 * threshold 150 gives 150. The threshold is truncated to an int first.
	 */
	protected float getNotificationRadius() {

		int signalRadius = (int) ProximitySettings.getInstance().getSignalThreshold();

		int radius = this.radius;

		if (ProximitySettings.getInstance().isBleScanEnabled() && (radius < signalRadius)) {
			radius = signalRadius;
		}

		return radius;

	}

	/**
	 * The request id is the fence id as text, which ReceiveTransitionsIntentService passes on as
	 * the "id" extra. dwellTime is in seconds and becomes a loitering delay in milliseconds.
	 */
	Geofence toGeofence() {
		Geofence geofence = new Geofence.Builder().setRequestId(String.valueOf(this.getId())).setLoiteringDelay(this.getDwellTime() * 1000)
		.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
		.setNotificationResponsiveness(5000).setCircularRegion(this.getLatitude(), this.getLongitude(), this.getNotificationRadius())
		.setExpirationDuration(Geofence.NEVER_EXPIRE).build();
		return geofence;
	}

	/**
	 * Kept in the timestamp field and returned unchanged by getDuration.
	 */
	@Override
	void setDuration(long duration) {
		this.timestamp = duration;
	}

	@Override
	protected long getDuration() {
		return this.timestamp;
	}

	/**
	 * Starts a new visit with a fresh random id; visitId stays null until the first call.
	 */
	@Override
	void reset() {
		this.visitId = UUID.randomUUID().toString();
	}

	@Override
	public String getVisitID() {
		return this.visitId;
	}

	/*
	 * return all the publically available fence property values
	 * */
	public List<NameValuePair> getFenceProperties() {
		// Built-in fields come first, then every custom property in insertion order, duplicates
		// included.
		List ret = new ArrayList();

		ret.add(new NameValuePair("id", String.valueOf(this.getId())));
		ret.add(new NameValuePair("name", this.getName()));
		ret.add(new NameValuePair("latitude", String.valueOf(this.getLatitude())));
		ret.add(new NameValuePair("longitude", String.valueOf(this.getLongitude())));
		ret.add(new NameValuePair("dwell_time", String.valueOf(this.getDwellTime())));
		ret.add(new NameValuePair("state", String.valueOf(this.getState())));
		ret.add(new NameValuePair("state_time", String.valueOf(this.getCreatedTime())));
		ret.add(new NameValuePair("blescan", String.valueOf(this.isBleScan())));
		ret.add(new NameValuePair("refresh_on_exit", String.valueOf(this.isRefreshOnExit()))); 

		for (Iterator ite = this.properties.iterator(); ite.hasNext();) {
			NameValuePair item = (NameValuePair)ite.next();
			ret.add(item);
		}

		return ret;
	}
	
	/**
	 * Replaces by index, so the list keeps its order and its size.
	 */
	private boolean replaceEvent(Event event, List events){
		// return true if the event needs to be triggered
		boolean trigger = false;

		int counter = 0;

		for (Iterator ite = events.iterator(); ite.hasNext();) {
			// check for old entry
			Event item = (Event)ite.next();

			if (event.getId() == item.getId()) {
				events.set(counter, event);
				trigger = true;
				break;
			}

			counter++;
		}

		return trigger;
	}
	
	/**
	 * Linear scan by id; an id not yet present is appended at the end.
	 */
	private void addOrReplaceEvent(Event event, List events){

		boolean found = false;
		int counter = 0;

		for (Iterator ite = events.iterator(); ite.hasNext();) {
			// check for old entry
			Event item = (Event)ite.next();

			if (event.getId() == item.getId()) {
				events.set(counter, event); // replace existing
				found = true;
				break;
			}

			counter++;
		}

		if (!found) {
			events.add(event); // add new
		}
	}
	
	/**
	 * Any exception from GeoPolygon is swallowed and polygon is left as it was; it is logged only
	 * when a context is available.
	 */
	private void createPolygon(Context context, String geometry) {
		
		if (geometry != null) {
			try {
				this.polygon = new GeoPolygon(context, geometry);
			} catch (Exception e) {
				//There's somehow a bad geometry. Don't set it
				if(context != null){
					Logger.logError(context,"ProximitySDK", "setGeometry: can't create polygon " + e.getMessage());
				}
			}
		}
	}

	/**
	 * polygon is nulled only for the default write and restored in finally, so the live object
	 * keeps it even when writing throws.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		GeoPolygon temporaryPolygon = this.polygon;
		try {
			this.polygon = null; // can't persist polygon, skip it (we can
									// rebuild it)
			out.defaultWriteObject();
		} finally {
			this.polygon = temporaryPolygon;
		}
		
	}

	/**
	 * De-serialize this object and rebuild the polygon from the geometry
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The polygon is rebuilt with a null context, so a parse failure here leaves polygon null
		// and logs nothing.
		in.defaultReadObject();
		this.createPolygon(null, getGeometry());

	}

}
