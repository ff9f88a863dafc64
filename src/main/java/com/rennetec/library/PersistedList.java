/*
 * A list rewritten in full under its key after setItems and clearItems; write failures are only
 * logged.
 */
package com.rennetec.library;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public class PersistedList implements Serializable {
	protected ArrayList items = new ArrayList();
	protected Context context;
	private String key;

	public PersistedList(Context context, String key) {
		this.context = context;
		this.key = key;
	}
	
	protected void writeToStorage(String key, Object item) {
		try {
			new ObjectPersist(context).writeObject(key, item);
		} catch (Exception ex) {
			Logger.logInfo(this.context, "ProximitySDK", "Can't write object " + key + ": " + ex.getMessage());
		}
	}

	public synchronized void setItems(ArrayList items) {
		this.items = items;
		save();
	}

	/**
	 * Returns the live list, so changes made through it are saved only at the next setItems or
	 * clearItems.
	 */
	public synchronized ArrayList getItems() {
		return this.items;
	}

	public synchronized void clearItems() {
		items.clear();
		save();
	}

	public synchronized int size() {
		return items.size();
	}
	
	/**
	 * Save the list contents back to the file system.
	 */
	protected void save() {
		this.writeToStorage(this.key, this.items);
	}


}
