/*
 * Keeps one process-wide map of string attributes, read lazily from the stored object "sw_attdb"
 * on first access and written back in full after each change. If reading fails the map starts
 * empty, and a failed write is only logged, so the in-memory map and the stored copy can then
 * differ.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Attribute implements Serializable  {
	protected static Attribute instance = null;
	private HashMap attributes;
	private Context context;
	
	private Attribute(Context context) {		
		this.context = context;		
	}

	private HashMap loadAttributes() {
		if (attributes == null) {
			try {
				ObjectPersist op = new ObjectPersist(context);

				attributes = (HashMap) op.readObject("sw_attdb");
			}
			catch (Exception e) {
				Log.i("ProximitySDK","Defaulting attributes");
				attributes = new HashMap();
			}
		}
		return attributes;
	}
	
	private void saveAttributes() {
		try {
			ObjectPersist op = new ObjectPersist(context);
			op.writeObject("sw_attdb", attributes);
		}
		catch (Exception e) {
			Log.i("ProximitySDK","No attributes were written: " + e.getMessage());
		}
	}
	
	/**
	 * The context from the first call is kept; later calls return that same instance whatever
	 * context they pass.
	 */
	public static Attribute getInstance(Context context) {
		if (instance == null) {
			instance = new Attribute(context);
		}
		
		return instance;
	}
	
	public void clear() {
		loadAttributes().clear();
		saveAttributes();
	}
	
	public String getAttributeValue(String name) {
		return (String) loadAttributes().get(name);
	}
	
	/**
	 * Returns the live map, so edits made through it are only persisted when another setter later
	 * saves.
	 */
	public HashMap getAttributes() {
		return loadAttributes();
	}
	
	public void removeAttributeValue(String name) {
		loadAttributes().remove(name);
		saveAttributes();
	}

	public void setAttributeValue(String name, String value) {
		loadAttributes().put(name, value);
		saveAttributes();
	}
	
	/**
	 * Keys and values are cast to String, so other types throw ClassCastException; all entries are
	 * merged before a single save.
	 */
	public void setAttributes(HashMap attributes) {
		Iterator i = attributes.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			loadAttributes().put((String) entry.getKey(), (String) entry.getValue());
		}
		saveAttributes();
	}
}
