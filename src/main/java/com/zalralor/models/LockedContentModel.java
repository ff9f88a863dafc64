/*
 * Stores arbitrary objects under string keys, and defines int content-state codes and lock-type
 * strings for callers to use.
 */
package com.zalralor.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LockedContentModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = LockedContentModel.class.getName(); 
    
    /**
     * State codes: normal through viewed run 0 to 4, and undefined is -1.
     */
    public static final int CONTENT_NORMAL = 0;
    public static final int CONTENT_LOCKED = 1;
    public static final int CONTENT_UNLOCKED = 2;
    public static final int CONTENT_PARTIALLY_UNLOCKED = 3;
    public static final int CONTENT_VIEWED = 4;
    public static final int CONTENT_UNDEFINED = -1;
    
    // Locked Content Types
    public static final String LOCK_TYPE_QR = "qr";
    public static final String LOCK_TYPE_SHARE = "share";
    public static final String LOCK_TYPE_E4M = "e4m";
    public static final String LOCK_TYPE_E4M_SHARE = "e4m_share";
    
    private Map<String,Object> itemMap = new HashMap<String,Object>();
    
    public LockedContentModel() {}
    
   	public Object getItem(String key) {
   		return itemMap.get(key);
   	}
   	
   	public boolean containsKey(String key) {
   		return itemMap.containsKey(key);
   	}
   	
   	/**
   	 * Replaces any object already stored under the same key.
   	 */
   	public void put(String key, Object model) {
   		itemMap.put(key,model);
   	}

	/**
	 * Returns the live raw map, so edits made by callers change this model.
	 */
	public Map getItems() {
		return itemMap;
	}
}
