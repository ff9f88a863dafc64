package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Install ID.
 *
 * This class is responsible for generating or retrieving the unique install ID of this
 * installation of the app.
 *
 */
public class InstallId {

    static String installId;
    private static final Object lock = new Object();

    /**
     * Get install ID.
     * Gets current install ID
     * @param   context     context
     *
     * @return  Install ID
     */
    public static String getInstallId(Context context) {
        // The lock makes concurrent first calls share one ID instead of each creating and
        // persisting their own.
        synchronized (lock) {
            if (installId != null) {
                return installId;
            }

            // A persisted ID is reused, so the value stays stable across process restarts.
            installId = loadStoredInstallId(context);
            if (installId != null) {
                return installId;
            }

            installId = createInstallId(context);
            return installId;
        }
    }

    /**
     * Load Stored Install ID.
     * Attempts to load from persisted location.
     * @param context   context
     *
     * @return  Install ID / null
     */
    private static String loadStoredInstallId(Context context) {
        try {
            ObjectPersist objectPersist = new ObjectPersist(context);
            // A stored value that is not a String throws ClassCastException, which is caught here.
            // A new ID is then created and overwrites it.
            return (String) objectPersist.readObject("sw_uuid");
        } catch (Exception e) {
            if (ProximitySettings.debugLogging)
                Log.e("ProximitySDK", "getlUUID failed. " + e.getMessage());
        }
        return null;
    }

    /**
     * Create Install ID.
     * Creates a new install ID and persists it.
     * @param   context     context
     *
     * @return  installID
     *
     */
    private static String createInstallId(Context context) {
        try {
            // A random UUID string, for example 36 characters in the 8-4-4-4-12 form.
            String result = UUID.randomUUID().toString();
            ObjectPersist objectPersist = new ObjectPersist(context);
            objectPersist.writeObject("sw_uuid", result);
            return result;
        } catch (Exception e) {
            if (ProximitySettings.debugLogging)
                Log.e("ProximitySDK", "createAndSaveInstallDeviceId failed. " + e.getMessage());
        }
        // Non-null, so getInstallId caches it and does not try again until the process restarts.
        return "";
    }
}
