/*
 * Represents a server-defined tag as a Transition whose only tracked event type is enter. Dwell
 * and exit create no event, record nothing and never trigger. Its TagData actions are filtered by
 * a type code to build an Action object, look up values and derive a title, while custom
 * properties extend getTagProperties. isExpired measures age from construction against the upload
 * interval.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ServerTag extends Transition implements Serializable  {

	// values
	private String name;
	private int id;
	/**
	 * TagData entries; getActionObject, getValue and getTitle keep only those whose code matches
	 * the requested type.
	 */
	private List actions = new ArrayList();
	private int type;
	/**
	 * Set once in the constructor and read only by isExpired.
	 */
	private long createdTime;
	private long timestamp;
	private String visitId;
	
	private List enterEvents = new ArrayList();
	private List properties = new ArrayList();

	public ServerTag(String name, int type) {
		this.name = name;
		this.type = type;
		this.createdTime = System.currentTimeMillis();
	}

	int getType() {
		return type;
	}

	void addAction(TagData action) {
		this.actions.add(action);
	}
	
	void addProperty(String key, String value) {
		this.properties.add(new NameValuePair(key, value));
	}

	/**
	 * Only enter events have a pool, so dwell and exit always return null.
	 */
	@Override
	protected Event createEvent(Context context, EventType eventType) {

		switch (eventType) {
		case ENTER_EVENT:
			return ProximitySettings.getInstance().pickBestEvent(context, this.enterEvents);
		case DWELL_EVENT:
		case EXIT_EVENT:
			break;
		default:
			break;

		}
		return null;
	}

	@Override
	protected void resetVisit(EventType eventType) {

		switch (eventType) {
		case ENTER_EVENT:
			this.enterEvents = new ArrayList();
			break;
		case DWELL_EVENT:
		case EXIT_EVENT:
			break;
		default:
			break;

		}

	}

	@Override
	protected void recordEvent(EventType eventType, Event event) {

		switch (eventType) {
		case ENTER_EVENT:
			this.addOrReplaceEvent(event, this.enterEvents);
			break;
		case DWELL_EVENT:
		case EXIT_EVENT:
			break;
		default:
			break;

		}

	}
	
	/**
	 * Linear scan by id: a repeated id replaces the old entry in place, and a new id is appended.
	 */
	void addOrReplaceEvent(Event event, List events){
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
	 * Only enter events can trigger, and only when an event with the same id was recorded before;
	 * the new event then replaces it.
	 */
	@Override
	protected boolean shouldTrigger(EventType eventType, Event event) {
		// should we trigger the event?  This is the point that we do the de-duplication.

		switch (eventType) {
		case ENTER_EVENT:
			return this.replaceEvent(event, this.enterEvents);
		case DWELL_EVENT:
		case EXIT_EVENT:
			break;
		default:
			break;
		}

		return false;

	}
	
	boolean replaceEvent(Event event, List events){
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

	void setType(int type) {
		this.type = type;
	}

	void setId(int id) {
		this.id = id;
	}

	@Override
	void setDuration(long duration) {
		this.timestamp = duration;		
	}

	@Override
	long getDuration() {
		return this.timestamp;
	}

	@Override
	void reset() {
		
		this.visitId = UUID.randomUUID().toString();
		
	}

	@Override
	public String getVisitID() {
		return this.visitId;
	}

	/**
	 * Collects label and description pairs only from TagData whose code equals this tag's type;
	 * all other entries are skipped.
	 */
	public Action getActionObject(){
		Action a = new Action(this.getType());
	    for (Iterator ite = this.actions.iterator(); ite.hasNext();) {
	    	TagData item = (TagData)ite.next();
	    	if(item.getCode() == this.getType()){
	    		a.addNameValue(item.getLabel(), item.getDescription());
	    	}
	    }
	    return a;
	}
	
	
	/**
	 * The name doubles as the tag's code, reported under "code" by getTagProperties.
	 */
	public String getUnique_chars() {
		return this.name;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the first matching description, or an empty string when nothing matches; key must
	 * not be null.
	 */
	public String getValue(int type, String key) {

		String ret = "";

		for (Iterator ite = this.actions.iterator(); ite.hasNext();) {
			TagData item = (TagData)ite.next();
			if((item.getCode() == type) && (key.equals(item.getLabel()))){
				ret = item.getDescription();
				break;
			}
		}

		return ret;
	}
	
	/**
	 * Age counts from construction, not from the last event.
	 */
	boolean isExpired(long now) {
		return (now - this.createdTime) > ProximitySettings.getInstance().getUploadInterval();
	}

	/*
	 * return all the publically available tag property values
	 * */
	public List<NameValuePair> getTagProperties() {
		// "code" and "id" come first, then the custom properties in insertion order.
		List ret = new ArrayList();

		ret.add(new NameValuePair("code", String.valueOf(this.getUnique_chars())));
		ret.add(new NameValuePair("id", String.valueOf(this.getId())));

		for (Iterator ite = this.properties.iterator(); ite.hasNext();) {
			NameValuePair item = (NameValuePair)ite.next();
			ret.add(item);
		}

		return ret;
	}
	
	public String getTitle() {
		
		// Each type reads one label from its matching actions. Type 7 joins two values with a
		// space, so with neither present it returns a single space. Unknown types give an empty
		// string.
		switch(this.getType()){
	    	case 0: return this.getValue(0, "url");
	    	case 1: return this.getValue(1, "uri");
	    	case 2: return this.getValue(2, "number");
	    	case 3: return this.getValue(3, "number");
	    	case 4: return this.getValue(4, "text");
	    	case 5: return this.getValue(5, "to");
	    	case 6: return this.getValue(6, "displayname");
	    	case 7: return this.getValue(7, "name") + " " + this.getValue(7, "mac_address");
	    	case 8: return this.getValue(8, "ssid");
	    	case 9: return this.getValue(9, "ios");
	    	case 10: return this.getValue(10, "fbid");
	    	case 11: return this.getValue(11, "venue");
	    	case 12: return this.getValue(12, "url");
	    	case 13: return this.getValue(13, "name");
	    	case 14: return this.getValue(14, "id");
	    	default: return "";
		}
		
	}

}
