/*
 * Resolves Android resource ids by name through reflection on a generated resource class's nested
 * id, layout, raw and drawable classes. The constructor loads each nested class once. Each getter
 * caches the Field for a name in its own Hashtable and reads its static int value. Any failure is
 * logged and returns 0, which confirmResourcesExist treats as absent.
 */
package com.aldavio.sdk.ui.internal;

import com.aldavio.sdk.core.internal.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;

public class SignalResources {
	@SuppressWarnings("rawtypes")
	private Class mDrawableClazz;
	@SuppressWarnings("rawtypes")
	private Class mIdClazz;
	@SuppressWarnings("rawtypes")
	private Class mLayoutClazz;
	@SuppressWarnings("rawtypes")
	private Class mRawClazz;
	@SuppressWarnings("rawtypes")
	private Class mResourceClazz;
	private Hashtable<String, Field> mFieldIdMap = new Hashtable<String, Field>();
	private Hashtable<String, Field> mFieldLayoutMap = new Hashtable<String, Field>();
	private Hashtable<String, Field> mFieldDrawableMap = new Hashtable<String, Field>();
	private Hashtable<String, Field> mFieldRawMap = new Hashtable<String, Field>();

	private static final String TAG = "SignalResources";

	/**
	 * Nested classes are loaded by binary name, so a class named com.example.R gives
	 * com.example.R$layout. A class that fails to load stays null, and every lookup in that group
	 * then fails into its catch and returns 0.
	 */
	public SignalResources(Class<?> resourceClazz) {
		this.mResourceClazz = resourceClazz;
		try {
			this.mIdClazz = Class.forName(this.mResourceClazz.getName() + "$id");
		} catch (Exception e) {
		}
		try {
			this.mLayoutClazz = Class.forName(this.mResourceClazz.getName() + "$layout");
		} catch (Exception e) {
		}
		try {
			this.mRawClazz = Class.forName(this.mResourceClazz.getName() + "$raw");
		} catch (Exception e) {
		}
		try {
			this.mDrawableClazz = Class.forName(this.mResourceClazz.getName() + "$drawable");
		} catch (Exception ex) {
		}
	}

	/**
	 * A name counts as present if any of the four groups has it. All missing names are collected
	 * first, then one exception lists them, for example "a, b".
	 */
	public void confirmResourcesExist(String... resourcesToCheck) {
		ArrayList<String> missingResources = new ArrayList<String>();
		for (String resourceString : resourcesToCheck) {
			// Each getter that misses logs its own "No resource" line, so a name that is only a
			// layout still logs that it is absent as an id first.
			if ((getResourceId(resourceString) == 0)
					&& (getResourceLayout(resourceString) == 0)
					&& (getResourceDrawable(resourceString) == 0)
					&& (getResourceRaw(resourceString) == 0)) {
				missingResources.add(resourceString);
				Log.d(TAG, "Unable to find required resource: "
						+ resourceString);
			}
		}
		if (missingResources.size() > 0) {
			StringBuffer errBuff = new StringBuffer();
			for (String missingResource : missingResources) {
				if (errBuff.length() > 0) {
					errBuff.append(", ");
				}
				errBuff.append(missingResource);
			}
			throw new RuntimeException(
					"Required resource IDs do not exist: " + errBuff);
		}
	}

	public Class<?> getResourceClazz() {
		return this.mResourceClazz;
	}

	public int getResourceDrawable(String drawableResource) {
		try {
			// The unlocked read serves cached names. On a miss, the lock plus a second read stops
			// two threads from both reflecting and storing the same name.
			Field f = this.mFieldDrawableMap.get(drawableResource);
			if (f == null) {
				synchronized (this) {
					f = this.mFieldDrawableMap.get(drawableResource);
					if (f == null) {
						// getDeclaredField throws when the name is absent, so the miss goes to the
						// catch and is never cached. Each later call for that name reflects again.
						f = this.mDrawableClazz
								.getDeclaredField(drawableResource);
						if (f != null) {
							this.mFieldDrawableMap.put(drawableResource, f);
						}
					}
				}
			}
			// Passing null to getInt reads the static field, since no instance is needed.
			Integer result = Integer.valueOf(f.getInt(null));
			Log.v(TAG, "ResourceDrawable - " + drawableResource + ", value - "
					+ result);
			return result.intValue();
		} catch (Exception e) {
		}
		Log.i(TAG, "No resource drawable: " + drawableResource);

		// Zero stands for not found, both here and in confirmResourcesExist.
		return 0;
	}

	/**
	 * Follows the same cached lookup as getResourceDrawable, but in the nested id class.
	 */
	public int getResourceId(String idResource) {
		try {
			Field f = this.mFieldIdMap.get(idResource);
			if (f == null) {
				synchronized (this) {
					f = this.mFieldIdMap.get(idResource);
					if (f == null) {
						f = this.mIdClazz.getDeclaredField(idResource);
						if (f != null) {
							this.mFieldIdMap.put(idResource, f);
						}
					}
				}
			}
			Integer result = Integer.valueOf(f.getInt(null));
			Log.v(TAG, "ResourceId - " + idResource + ", value - " + result);
			return result.intValue();
		} catch (Exception e) {
		}
		Log.i(TAG, "No resource id: " + idResource);

		return 0;
	}

	/**
	 * Follows the same cached lookup, but in the nested layout class; onCreate in the list
	 * activity passes its result to setContentView.
	 */
	public int getResourceLayout(String layoutResource) {
		try {
			Field f = this.mFieldLayoutMap.get(layoutResource);
			if (f == null) {
				synchronized (this) {
					f = this.mFieldLayoutMap.get(layoutResource);
					if (f == null) {
						f = this.mLayoutClazz.getDeclaredField(layoutResource);
						if (f != null) {
							this.mFieldLayoutMap.put(layoutResource, f);
						}
					}
				}
			}
			Integer result = Integer.valueOf(f.getInt(null));
			Log.v(TAG, "ResourceLayout - " + layoutResource + ", value - "
					+ result);
			return result.intValue();
		} catch (Exception e) {
		}
		Log.i(TAG, "No resource layout: " + layoutResource);

		return 0;
	}

	/**
	 * Follows the same cached lookup, but in the nested raw class, and returns 0 when the name or
	 * the class is missing.
	 */
	public int getResourceRaw(String rawResource) {
		try {
			Field f = this.mFieldRawMap.get(rawResource);
			if (f == null) {
				synchronized (this) {
					f = this.mFieldRawMap.get(rawResource);
					if (f == null) {
						f = this.mRawClazz.getDeclaredField(rawResource);
						if (f != null) {
							this.mFieldRawMap.put(rawResource, f);
						}
					}
				}
			}
			Integer result = Integer.valueOf(f.getInt(null));
			Log.v(TAG, "ResourceRaw - " + rawResource + ", value - " + result);
			return result.intValue();
		} catch (Exception e) {
		}
		Log.i(TAG, "No resource raw: " + rawResource);

		return 0;
	}
}
