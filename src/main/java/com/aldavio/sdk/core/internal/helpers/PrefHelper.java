package com.aldavio.sdk.core.internal.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Subclass this class to add getters/setters/etc and to specify the shared
 * preferences file.
 *
 * NOTE: Methods in this class are protected because it is expected that the
 * concrete class will implement base-type accessors and mutators.
 */
public abstract class PrefHelper {


    protected Context mContext;
    protected SharedPreferences mSharedPrefs;

    /**
     * Creates a new PrefHelper with a Context.
     *
     * @param context the Context to initialize this PrefHelper with.
     */
    public PrefHelper(Context context) {
        mContext = context;
        // getPrefFileName runs inside this superclass constructor, before subclass field
        // initializers. An implementation must not rely on its own instance fields, and returning
        // a constant is the expected form.
        String fileName = this.getPrefFileName();
        mSharedPrefs = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Abstract method forcing implementors to provide a preferences file name.
     *
     * @return the name of the file to keep preferences in.
     */
    public abstract String getPrefFileName();

    /**
     * Retrieve an integer value from the preferences.
     *
     * @param key          A {@link String} value containing the key
     *                     identifying the desired integer preference.
     * @param defaultValue An {@code int} value that is the
     *                     default to return in event the preference does not exist.
     * @return The {@code int} value of the desired preference.
     */
    protected int getInt(final String key, final int defaultValue) {
        // The typed getters return the default only when the key is absent. A key stored under
        // another type makes SharedPreferences throw ClassCastException.
        return getSharedPreferences().getInt(key, defaultValue);
    }

    protected long getLong(final String key, final long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    protected boolean getBool(final String key, final boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    protected float getFloat(final String key, final float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    protected String getString(final String key, final String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    protected void putInt(final String key, final int value) {
        // Each put commits on its own, synchronously on the calling thread. Several puts are
        // therefore not applied as one unit, and a later failure leaves earlier values written.
        getSharedPrefsEditor().putInt(key, value).commit();
    }

    protected void putLong(final String key, final long value) {
        getSharedPrefsEditor().putLong(key, value).commit();
    }

    protected void putBool(final String key, final boolean value) {
        getSharedPrefsEditor().putBoolean(key, value).commit();
    }

    protected void putFloat(final String key, final float value) {
        getSharedPrefsEditor().putFloat(key, value).commit();
    }

    protected void putString(final String key, final String value) {
        getSharedPrefsEditor().putString(key, value).commit();
    }

    /**
     * <p>Returns the {@link SharedPreferences} object used to save the preferences.</p>
     *
     * @return the {@link SharedPreferences} object in which the preferences are saved.
     */
    protected SharedPreferences getSharedPreferences() {
        return mSharedPrefs;
    }

    /**
     * <p>Acts as a SharedPreferences.Editor factory.</p>
     *
     * @return the {@link SharedPreferences.Editor} object in which the preferences are saved.
     */
    protected SharedPreferences.Editor getSharedPrefsEditor() {
        // A new editor comes back on every call, so an edit must be chained on the returned editor
        // and committed there, as the put methods do.
        return mSharedPrefs.edit();
    }

    /**
     * <p>Wipes out all of the preferences in the sharedpreferences file.</p>
     */
    public void wipeAllPreferences() {
        // Only the keys in this file are removed; other preference files are untouched.
        getSharedPrefsEditor().clear().commit();
    }

    public void setPassiveActivationEnabled(boolean isPassiveActivationEnabled) {

    }

    public void isTrackingEnabled() {

    }



}
