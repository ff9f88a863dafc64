package com.zalralor.helpers;

import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

/** Turns parsed plists (dd-plist) into the app's DataRows. */
public final class NSUtils {

	/** next free slot of the row parseDictFlatten fills */
	private static int index;

	private NSUtils() {
	}

	/**
	 * One DataRow of the dictionary's plain values (keys not in omittedKeys); each child
	 * dictionary and each dictionary of a child array becomes a child row under its key.
	 */
	public static DataRow parseDictComplete(NSDictionary dict, List<String> omittedKeys) {
		List<String> keys = new ArrayList<>();
		List<String> values = new ArrayList<>();
		List<String> childKeys = new ArrayList<>();
		List<DataRow> childRows = new ArrayList<>();
		for (String key : dict.allKeys()) {
			if (omittedKeys != null && omittedKeys.contains(key))
				continue;
			NSObject obj = dict.objectForKey(key);
			if (obj instanceof NSDictionary) {
				childKeys.add(key);
				childRows.add(parseDictComplete((NSDictionary) obj, omittedKeys));
			} else if (obj instanceof NSArray) {
				for (NSObject o : ((NSArray) obj).getArray()) {
					if (o instanceof NSDictionary) {
						childKeys.add(key);
						childRows.add(parseDictComplete((NSDictionary) o, omittedKeys));
					}
				}
			} else if (obj != null) {
				keys.add(key);
				values.add(obj.toString());
			}
		}
		DataRow row = new DataRow(keys, values);
		for (int i = 0; i < childKeys.size(); i++)
			row.addChild(childKeys.get(i), childRows.get(i));
		return row;
	}

	/** the dictionaries of the array under key, each parsed by parseDictComplete */
	public static List<DataRow> parseList(NSDictionary dict, String key, List<String> omittedKeys) {
		List<DataRow> rows = new ArrayList<>();
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSArray) {
			for (NSObject o : ((NSArray) obj).getArray()) {
				if (o instanceof NSDictionary)
					rows.add(parseDictComplete((NSDictionary) o, omittedKeys));
			}
		}
		return rows;
	}

	public static String parseString(NSDictionary dict, String key) {
		NSObject obj = dict.objectForKey(key);
		return obj == null ? null : obj.toString();
	}

	public static List<String> parseStringList(NSDictionary dict, String key) {
		List<String> list = new ArrayList<>();
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSArray) {
			for (NSObject o : ((NSArray) obj).getArray())
				list.add(o.toString());
		}
		return list;
	}

	public static int parseInt(NSDictionary dict, String key, int defaultValue) {
		try {
			return Integer.parseInt(parseString(dict, key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean hasChildDict(NSDictionary dict, String key) {
		return dict.objectForKey(key) instanceof NSDictionary;
	}

	/** writes the plain values of dict and of its nested dictionaries into row, from the current index on */
	public static void parseDictFlatten(NSDictionary dict, DataRow row, List<String> omittedKeys) {
		for (String key : dict.allKeys()) {
			if (omittedKeys != null && omittedKeys.contains(key))
				continue;
			NSObject obj = dict.objectForKey(key);
			if (obj instanceof NSDictionary) {
				parseDictFlatten((NSDictionary) obj, row, omittedKeys);
			} else if (obj != null && !(obj instanceof NSArray) && index < row.keys.length) {
				row.keys[index] = key;
				row.values[index] = obj.toString();
				index++;
			}
		}
	}

	public static void resetIndex() {
		index = 0;
	}

	/** lets go of the array's elements once they are parsed */
	public static void nullArray(NSObject[] arr) {
		if (arr != null) {
			for (int i = 0; i < arr.length; i++)
				arr[i] = null;
		}
	}
}
