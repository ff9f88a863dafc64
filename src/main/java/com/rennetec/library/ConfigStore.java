/*
 * Keeps three layers of string key/value configuration in ObjectPersist, each stored as a JSON
 * object string under its own key: a device layer written by persistConfig, a server layer written
 * by persistServerConfig, and a runtime layer that clearRuntimeConfig deletes. loadPersistedConfig
 * merges them so runtime values beat server values, which beat device values. A layer that fails
 * to read counts as absent instead of aborting the load.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {

    /**
     * Returns null only when all three layers are absent. Example: device {a=1,b=2}, server {b=3}
     * and runtime {a=9} give {a=9,b=3}, and the map returned is the device map changed in place.
     */
    protected static HashMap loadPersistedConfig(Context context) {
        HashMap config = null;
        HashMap serverConfig = null;

        try {
            config = readConfig(context, "swprstcnf");
        } catch (Exception e) {
            Log.i("ProximitySDK", "Defaulting persisted config.");
        }

        try {
            serverConfig = readConfig(context, "swprstsvrcnf");
        } catch (Exception e) {
            Log.i("ProximitySDK", "Defaulting persisted server config.");
        }

        HashMap runtimeConfig = null;
        try {
            runtimeConfig = readConfig(context, "swprstrtcnf");
        } catch (Exception e) {
            Log.i("ProximitySDK", "Defaulting persisted runtime config.");
        }

        // Use the device config, over-written with server config
        serverConfig = mergeConfigs(serverConfig, config);

        // Preference runtime config over server config
        return mergeConfigs(runtimeConfig, serverConfig);
    }

    /**
     * Each top-level member is stored as a string through getString. A stored value that is not a
     * String gives null, which the merge treats as an absent layer; malformed JSON throws
     * JSONException to the caller.
     */
    private static HashMap readConfig(Context context, String key) throws JSONException, ClassNotFoundException {
        Object rawConfig = new ObjectPersist(context).readObject(key);
        if (rawConfig instanceof String) {
            JSONObject json = new JSONObject((String) rawConfig);
            HashMap config = new HashMap();
            Iterator keyIter = json.keys();

            while (keyIter.hasNext()) {
                String name = (String) keyIter.next();
                config.put(name, json.getString(name));
            }

            return config;
        } else {
            return null;
        }
    }

    /**
     * Puts every entry of a into b, so a wins on shared keys, and returns b, which is modified in
     * place; with b null, a is returned as is, possibly null. Example: a={k=2}, b={k=1,j=5} gives
     * b={k=2,j=5}.
     */
    private static HashMap mergeConfigs(HashMap a, HashMap b) {
        if (b != null) {
            if (a != null) {
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String,String>>)a.entrySet()) {
                    b.put(entry.getKey(), entry.getValue());
                }
            }
            return b;
        } else {
            return a;
        }
    }
    /**
     * Replaces the whole server layer instead of merging. An entry counts when app_id is absent or
     * equals ProximitySettings.applicationId, and platform is absent or is android in any letter
     * case. If two counted entries share a key, the later one wins; a failed write is only logged.
     */
    protected static void persistServerConfig(Context context, ArrayList config) {
        Map serverConfig = new HashMap();

        for (HashMap pair : (ArrayList<HashMap>)config) {

            // Add keys relevant for this instance and ignore others
            String appId = (String)pair.get("app_id");
            if (appId == null || appId.equals(ProximitySettings.applicationId)) {

                // Ignore settings for other platforms
                String platform = (String)pair.get("platform");
                if (platform == null || platform.toLowerCase(Locale.US).equals("android")) {
                    serverConfig.put(pair.get("key"), pair.get("value"));
                }
            }
        }

        JSONObject configAsJson = new JSONObject(serverConfig);

        try
        {
            new ObjectPersist(context).writeObject("swprstsvrcnf", configAsJson.toString());
        }
        catch (Exception exc) {
            Log.i("ProximitySDK", "Didn't persist server config. " + exc.getMessage());
        }
    }

    /**
     * New values win over the stored device layer, and stored keys missing from the map are kept;
     * an unreadable stored layer leaves only the new values.
     */
    protected static void persistConfig(Context context, HashMap config)  {
        HashMap existingConfig = readStoredConfig(context);
        config = mergeConfigs(config, existingConfig);
        JSONObject configAsJson = new JSONObject(config);

        try
        {
            new ObjectPersist(context).writeObject("swprstcnf", configAsJson.toString());
        }
        catch (Exception exc) {
            Log.i("ProximitySDK", "Didn't persist config. " + exc.getMessage());
        }
    }

    /**
     * Without this layer, the next loadPersistedConfig uses only server and device values.
     */
    public static void clearRuntimeConfig(Context context) {
        new ObjectPersist(context).deleteObject("swprstrtcnf");
    }

    private static HashMap readStoredConfig(Context context) {
        try {
            return readConfig(context, "swprstcnf");
        } catch (Exception e) {
            return null;
        }
    }
}
