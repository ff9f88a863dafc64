/*
 * Holds one record as parallel key and value string arrays, plus optional named lists of child
 * records for nested structures. Lookups run through getIndex, a linear scan of the keys, and the
 * typed getters turn a missing key into a default instead of an exception: an empty string for
 * text, -1 for numbers. Int-keyed overloads first turn the int into a key name with Keys.get and
 * then take the same path as the string versions. equals and hashCode let rows be compared by
 * content.
 */
package com.zalralor.models;

import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataRow implements Serializable { 

	private static final long serialVersionUID = 1L;
	public static final String TAG = DataRow.class.getName();
	public String[] values; //array of values for singular key/val pairs
	/** Array of keys for singular and/or complex data structure. */
	public String[] keys;
	/** children usually represents the children of complex data structure. */
	private Map<String,List<DataRow>> children;
	private String compareKey = "";

	/**
	 * Constructor 
	 * @param size of keys array. Value array is created automatically to the same size.
	 */
	public DataRow(int size) {
		// Both arrays start full of nulls; getIndex finds nothing until keys are filled in.
		keys = new String[size];
		values = new String[size];
	}
	/**
	 * Sizes each array from its own list, so keys and values end up different lengths if the lists
	 * differ.
	 */
	public DataRow (List<String> keys, List<String> values) {
		this.keys = new String[keys.size()];
		this.values = new String[values.size()];

		int i = 0;
		for(String s : keys) {
			this.keys[i] = s;
			i++;
		}
		i = 0;
		for(String s : values) {
			this.values[i] = s;
			i++;
		}
	}
	/**
	 * Creates the map and the key's list on first use, so repeated adds under one key accumulate
	 * rather than replace.
	 */
	public void addChild(String key, DataRow dr) {
		if (children == null)
			children = new HashMap<String,List<DataRow>>();
		List<DataRow> sdr = children.get(key);
		if (sdr == null) {
			sdr = new ArrayList<DataRow>();
			children.put(key, sdr);
		}
		sdr.add(dr);
	}
	
	/**
	 * Returns the first row added under key, or null; a stored list is never empty because
	 * addChild adds right after creating it.
	 */
	public DataRow getChild(String key) {
		DataRow dr = null;
		if (children != null) {
			List<DataRow> list = children.get(key);
			if (list != null)
				dr = children.get(key).get(0);
		}
		return dr;
	}
	public DataRow getChild(int idx) {
		return getChild(Keys.get(idx));
	}

	public boolean hasChild(String key) {
		return (children != null && children.get(key) != null) ? true : false;
	}
	public boolean hasChild(int idx) {
		return hasChild(Keys.get(idx));
	}

	/**
	 * Returns the stored list itself, or an immutable empty list when none exists, so callers must
	 * not add to the result.
	 */
	public List<DataRow> getChildren(int idx) {
		List<DataRow> sdr = Collections.emptyList();
		if (children != null) {
			List<DataRow> list = children.get(Keys.get(idx));
			if (list != null)
				sdr = list;
		}
		return sdr;
	}
	public List<DataRow> getChildren(String key) {
		List<DataRow> sdr = Collections.emptyList();
		if (children != null) {
			List<DataRow> list = children.get(key);
			if (list != null)
				sdr = list;
		}
		return sdr;
	}
	/**
	 * Counts distinct child keys, not rows: two rows added under one key give 1.
	 */
	public int getChildCount() {
		return (children == null) ? 0 : children.size();
	}
	/** 
	 * get the value assigned to key name provided 
	 */
	public String getValue(String key) {
		try {
			// A missing key gives index -1, whose access throws and is swallowed, so absence and a
			// null value both return an empty string.
			return values[getIndex(key)].trim();
		} catch (Exception e) {}
		return "";
	}
	public void setValue(String key, String val) {
		try {
			values[getIndex(key)] = val;
		} catch (Exception e) {
			L.v(TAG, "", e);
		}
	}
	public void setValue(int idx, String val) {
		try {
			values[getIndex(Keys.get(idx))] = val;
		} catch (Exception e) {
			L.v(TAG, "", e);
		}
	}
	/** get the value assigned to key index provided */
	public String getValue(int idx) {
		try {
			return values[getIndex(Keys.get(idx))].trim();
		} catch (Exception e) {}
		return "";
	}
	public int getInt(String key) {
		int val = -1;
		try {
			// Trims first, so " 42 " gives 42; a missing key, a null value or text like "4.2" all
			// fall back to -1, the same as a stored "-1".
			val = Integer.valueOf(values[getIndex(key)].trim());
		} catch (Exception e) {}
		return val;
	}
	public int getInt(int idx) {
		int val = -1;
		try {
			val = Integer.valueOf(values[getIndex(Keys.get(idx))].trim());
		} catch (Exception e) {}
		return val;
	}
	public long getLong(String key) {
		long val = -1;
		try {
			val = Long.valueOf(values[getIndex(key)].trim());
		} catch (Exception e) {}
		return val;
	}
	public long getLong(int idx) {
		long val = -1;
		try {
			val = Long.valueOf(values[getIndex(Keys.get(idx))].trim());
		} catch (Exception e) {}
		return val;
	}
	public int getIndex(String key) {
		int idx = 0, ret = -1;
		// Scans every key without stopping, so the last match wins: for keys a, b, a the index of
		// a is 2. Null keys are skipped.
		for (String k : keys) {
			if (k != null && k.equals(key))
				ret = idx;
			idx++;
		}
		return ret;
	}
	/**
	 * Grows both arrays by one; an existing key is not replaced, but getIndex now resolves to this
	 * newer entry because the last match wins.
	 */
	public void addValue(String key, String value) {
		int dLen = keys.length;
		keys = Arrays.copyOf(keys, dLen + 1);
		keys[dLen] = key;
		dLen = values.length;
		values = Arrays.copyOf(values, dLen + 1);
		values[dLen] = value;
		L.d(TAG, Strings.build("DataRow value added: key=", key, " value=", value));
	}
	
	public void updateValue(int id, String value) {
		updateValue(Keys.get(id), value);
	}
	
	public void updateValue(String key, String value) {
		try {
			// An unknown key makes the -1 index throw; this is caught and logged, leaving the row
			// unchanged.
			int idx = getIndex(key);
			if (!Utils.isEqual(value, values[idx]))
				values[idx] = value;
		} catch (Exception e) {
			L.e(TAG, "Could not update DataRow value", e);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<keys.length; i++){
			String key = keys[i];
			String value = values[i];
			sb.append(key).append(": ").append(value).append("\n");
		}
		// Printing a row that has no children creates an empty child map.
		if (children == null)
			children = new HashMap<String,List<DataRow>>();
		for (Map.Entry<String, List<DataRow>> entry : children.entrySet()) {
			sb.append("Child Key: ").append(entry.getKey()).append(" (").append(entry.getValue().size()).append(")").append("\n");
		}
		return sb.toString();
	}
    @Override
    public boolean equals(Object o) {
    	if (o == null || !(o instanceof DataRow))
    		return false;
    	DataRow curDr = this;
    	DataRow oldDr = (DataRow)o;
		// When both sides lack keys, or both lack values, it falls back to identity comparison.
		if ((curDr.keys == null && oldDr.keys == null) || (curDr.values == null && oldDr.values == null)) {
			return super.equals(o);
		} else if (curDr.keys.length != oldDr.keys.length || curDr.values.length != oldDr.values.length) {
			return false;
		} else {
			for (int i=0; i<keys.length; i++) { // Compare keys
				String curKey = keys[i];
				String oldKey = oldDr.keys[i];
				// A null on either side matches anything, so only two differing non-null keys make
				// rows unequal; values follow the same rule below.
				if (curKey != null && oldKey != null && !curKey.equals(oldKey))
					return false;
			}
			for (int i=0; i<values.length; i++) { // Compare values
				String curValue = values[i];
				String oldValue = oldDr.values[i];
				if (curValue != null && oldValue != null && !curValue.equals(oldValue))
					return false;
			}
			if (getChildCount() != oldDr.getChildCount()) {
				return false;
			} else if (getChildCount() > 0) { // Compare child DataRows for complex structures
				Set<String> keys = children.keySet();
				for (String childKey: keys) {
					List<DataRow> curChildDRs = getChildren(childKey);
					List<DataRow> oldChildDRs = oldDr.getChildren(childKey);
					// List equality calls each child's equals, so the comparison recurses through
					// nested rows.
					if (!curChildDRs.equals(oldChildDRs))
						return false;
				}
			}
			return true;
		}
    }

	@Override
	public int hashCode() {
		// Hashes only the values in order; keys and children do not contribute.
		return values == null ? super.hashCode() : Arrays.asList(values).hashCode();
	}
	public void setCompareKey(String compareKey) {
		// Null is ignored, so the field always keeps a non-null string.
		if (compareKey != null)
			this.compareKey = compareKey;
	}
	
	public List<String> getArrayListValues() {
		// Builds a fresh list, so changing it leaves the row's arrays untouched.
		List<String> values = new ArrayList<String>();
		for (String value : this.values) {
			values.add(value);
		}
		return values;
	}
	
	public List<String> getArrayListKeys() {
		List<String> keys = new ArrayList<String>();
		for (String key : this.keys) {
			keys.add(key);
		}
		return keys;
	}
}
