package com.zalralor.helpers;

import android.content.SharedPreferences;

/** The app's stored settings: the default shared preferences (which the settings screen also writes). */
public final class PreferenceManager {

	private static PreferenceManager instance;
	private final SharedPreferences prefs;

	private PreferenceManager() {
		prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(App.get());
	}

	public static synchronized PreferenceManager get() {
		if (instance == null)
			instance = new PreferenceManager();
		return instance;
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public long getLong(String key) {
		return prefs.getLong(key, 0L);
	}

	public void setLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
