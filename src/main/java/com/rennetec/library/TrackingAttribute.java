package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A convenience class for setting/storing/retrieving any string
 * values from the application.
 *
 */
public class TrackingAttribute implements Serializable {

	public static final String SWTRACKINGATTRIB_KEY = "sw_trkattrib";
	
	/**
	 * singleton instance for TrackingAttribute
	 */
	protected static TrackingAttribute instance; 

	/**
	 * singleton accessor returns/creates a TrackingAttribute
	 * @param context
	 * @return reference to TrackingAttribute instance
	 */
	public static TrackingAttribute getInstance(Context context) {

		// Only the first caller's context is kept; later contexts are ignored.
		if (TrackingAttribute.instance == null) {
			TrackingAttribute.instance = new TrackingAttribute(context);
		}

		return TrackingAttribute.instance;
	}
	
	private Context context;
	private HashMap attributes;
	
	/**
	 * Constructs a TrackingAttribute instance for the specified context
	 * @param context Context for this store
	 */
	private TrackingAttribute(Context context) {

		this.context = context;

	}
	
	/**
	 * Load attributes from local persistence
	 * @return HashMap of attributes
	 */
	@SuppressWarnings("unchecked")
	private HashMap loadAttributes() {
		
		// Loaded at most once. Any read failure, including a stored object that is not a HashMap,
		// gives an empty map. The next save then overwrites the stored data.
		if (this.attributes == null) {
			
			try {
				// load previously persisted attributes
				ObjectPersist subStore = new ObjectPersist(this.context);
				this.attributes = (HashMap<String, String>) subStore.readObject(SWTRACKINGATTRIB_KEY);
			} catch (Exception ex) {
				Log.i("ProximitySDK", "Defaulting tracking attributes");
				
				// default to new collection
				this.attributes = new HashMap();
			}
		}

		return this.attributes;
		
	}
	
	/**
	 * Perist the attributes to local storage when they have been modified.
	 */
	private void saveAttributes() {
		
		// Write failures are only logged. The in-memory change stays and is written by the next
		// successful save.
		try {
			
				// persist to local storage
				ObjectPersist subStore = new ObjectPersist(this.context);
				subStore.writeObject(SWTRACKINGATTRIB_KEY, this.attributes);	

			} catch (Exception ex) {
				Log.i("ProximitySDK", "No tracking attributes were written: " + ex.getMessage());
			}
	}
	
	/**
	 * Remove value with the specified key
	 * @param key key to value being removed
	 */
	public void removeAttributeValue(String key) {

		loadAttributes().remove(key);
		
		saveAttributes();
	}
	
	/**
	 * Set the specified map values to the local storage.  Does not empty
	 * the existing attributes, adds or replaces any overlapping keys
	 * with the new values.
	 * @param values Content of map to merge in to current
	 */
	public void setAttributes(HashMap values) {

		// add all values
		for (Iterator ite = values.entrySet().iterator(); ite.hasNext();)
		{
			// Keys and values must be Strings. A cast failure stops the loop, and the entries
			// already put stay in memory unsaved.
			Map.Entry newEntry = (Map.Entry)ite.next();
			
			loadAttributes().put((String) newEntry.getKey(), (String) newEntry.getValue());
			
		}
		
		saveAttributes();
		
	}
	
	/**
	 * Set the value for the specified key.  Replaces existing value
	 * for the same key.
	 */
	public void setAttributeValue(String key, String value) {
		
		loadAttributes().put(key, value);
		
		saveAttributes();
		
	}
	
	/**
	 * Clear all attributes from the store.
	 */
	public void clear() {
		
		loadAttributes().clear();
		
		saveAttributes();
		
	}
	
	/**
	 * Return just the value for the specified key
	 * @return value for the specified key
	 * returns null if not found
	 */
	public String getAttributeValue(String key) {
		
		return  (String)loadAttributes().get(key);
	}
	
	/**
	 * Return the attributes to show all the keys and values that
	 * are in the store.
	 * @return attributes
	 */
	public HashMap getAttributes() {
		
		// This is the live map. Changes made through it are not saved until a setter runs.
		return loadAttributes();
		
	}
	
}
