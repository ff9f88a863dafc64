package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a map from long keys to integers that callers read and change through the returned live
 * map.
 */
public class LegacyLockedContentModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LegacyLockedContentModel.class.getName();

	private Map<Long,Integer> itemMap = new HashMap<Long,Integer>();
	
	@SuppressWarnings("unchecked")
	public HashMap<Long,Integer> getItemMap() {
		// The cast holds because the private field is only ever assigned a HashMap.
		return (HashMap<Long,Integer>) itemMap;
	}
}
