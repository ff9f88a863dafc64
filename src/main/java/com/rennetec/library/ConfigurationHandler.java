/*
 * Loads SDK settings into the shared ProximitySettings instance, and one setting into the
 * BleScanControl instance, through reflected setter methods kept in a map keyed by uppercase
 * names. The singleton's constructor builds that map once. loadConfigClass reads public static
 * fields of a named configuration class, plus some stored credentials, and passes each value to
 * its setter through invokeSetter. applyOverrides sends string key/value pairs through
 * setFromString, which converts each string to the setter's type before invoking it.
 * hasMatchingKey scans a list of server entries and checks whether the one meant for this app and
 * platform carries a recognised key.
 */
package com.rennetec.library;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The ConfigurationHandler object handles all the data source
 * control for the ProximityConfiguration class, the Server Config, and the Server Credentials.
 */


public class ConfigurationHandler {

    /**
     * Created lazily by getInstance; it holds the one handler whose setter map every caller
     * shares.
     */
    static protected ConfigurationHandler instance = null;

    /**
     * The ProximitySettings singleton captured at construction; it is the invocation target of
     * every registered setter except the beacon-filtering one.
     */
    private ProximitySettings configuration;
    /**
     * Maps an uppercase key such as "WIFI_TTL" to the ReflectedCall used to apply it. The map is
     * raw-typed, so lookups are cast back to ReflectedCall. A key with no entry here cannot be set
     * through setFromString.
     */
    private HashMap setters;

    private ConfigurationHandler() {
        try {
            configuration = ProximitySettings.getInstance();

            // The map is created before registration, so a failed setter lookup leaves setters as
            // an empty map rather than null.
            setters = new HashMap();
            // registerSetters performs every getMethod lookup before any put, so one missing
            // setter method leaves the map empty and no key can be applied.
            registerSetters();

        } catch (NoSuchMethodException exMethod) {
            // A missing setter is only logged; construction still completes and getInstance
            // returns a handler with no registered setters.
            Log.e("ProximitySDK", "ConfigurationHandler: getGlobalDataMethods: ProximityConfiguration no such method. " + exMethod.getMessage());
        }
    }

    public static ConfigurationHandler getInstance() {
        // The first call constructs the handler and registers its setters; every later call
        // returns that same object, so the map is built once per process.
        if (instance == null) {
            instance = new ConfigurationHandler();
        }
        return instance;
    }

    /**
     * Sets a Long configuration value.
     * A value other than -1 comes from the stored credentials and is applied directly;
     * -1 means the value is read from the named field of the ProximityConfiguration class instead.
     *
     * @param cls ProximityConfiguration class.
     * @param long_ The credentials value, or -1 when the class field is to be used.
     * @param field_ An uppercase key that is also the name of the field in the ProximityConfiguration class.
     */
    private void applyLong(Class cls, Long long_, String field_) {

        // The default setter for Long values in this order, 1) when long is not -1, 2) Reading the class then update configuration
        try {
            Long l;
            // -1 marks the absence of a stored value. For example, a stored WIFI_TTL of 600 goes
            // straight to its setter and the class field is never read, while a stored -1 falls
            // through and the field is read instead.
            if (long_ != -1) {
                invokeSetter(field_, long_);
                // The method returns here whether or not it logs, so the class field can never
                // overwrite a stored value that was just applied.
                if (!ProximitySettings.debugLogging) return;
                Log.i("ProximitySDK", "ConfigurationHandler: Set SWCreds value " + field_ + " to " + long_);
                return;
            }

            // Field.get ignores its argument for a static field, so passing the Class reads the
            // public static field; the field must be declared Long or long for this cast.
            l = (Long) cls.getField(field_).get(cls);
            invokeSetter(field_, l);
            if (!ProximitySettings.debugLogging) return;
            Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + field_ + " to " + l);
        } catch (NoSuchFieldException exField) {
            // A configuration class may leave out any field, so a missing one is reported only
            // when debug logging is on at log level 2 or higher, and the setting keeps its current
            // value.
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + field_);
        } catch (IllegalAccessException exIllegal) {
            // A field that exists but cannot be accessed is skipped, and the setting keeps its
            // previous value.
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
        }
    }

    /**
     * Reads the named Boolean field and applies it.
     * @param cls ProximityConfiguration class.
     * @param field_ The uppercase boolean key string value.
     */
    private void applyBooleanField(Class cls, String field_) {

        try {

            // Unboxes the static field's value, so the field must be Boolean or boolean; the value
            // is boxed again on the way to invokeSetter, matching the Boolean parameter of the
            // registered setters.
            boolean bln = (Boolean) cls.getField(field_).get(cls);
            invokeSetter(field_, bln);
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + field_ + " to " + bln);
            }
        } catch (NoSuchFieldException exField) {
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + field_ + ".");
        } catch (IllegalAccessException exIllegal) {
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: ProximityConfiguration illegal access.");
        }
    }

    /**
     * The default to obtain a String value.
     *
     * @param cls ProximityConfiguration class.
     * @param key The uppercase String name that is also the name of the parameter in the ProximityConfiguration class.
     */
    private void applyStringField(Class cls, String key) {

        try {
            // Reads the public static String field named by key and hands it unchanged to that
            // key's setter.
            String str = (String) cls.getField(key).get(cls);
            invokeSetter(key, str);
            if (ProximitySettings.debugLogging) {
                // Secrets are masked before logging. Only the last three characters are kept, so
                // "abcdef" is logged as "...def", and a value of three or fewer characters is
                // logged as "short code.".
                if (key.equalsIgnoreCase("API_KEY") || (key.equalsIgnoreCase("API_SECRET")) || key.equalsIgnoreCase("PAYLOAD_PASSPHRASE")) {
                    if (str.length() > 3) str = "..." + str.substring(str.length() - 3);
                    else str = "short code.";
                }
                // Masking reassigns the local str only after the setter has run, so the setter
                // always receives the full value.
                Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + key + " to " + str);
            }
        } catch (NoSuchFieldException exField) {
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + key);
        } catch (IllegalAccessException exIllegal) {
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
        }
    }

    /**
     * Calls the setter registered for the key with the given value.
     * @param key The uppercase String key.
     * @param value The value passed to the setter.
     */
    private void invokeSetter(String key, Object value) {

        // The ReflectedCall supplies both the Method and the object it is invoked on, which lets
        // one map hold setters for different target objects.
        ReflectedCall setter = (ReflectedCall) setters.get(key);
        try {
            // The value must already be an instance of the setter's parameter type, or invoke
            // throws IllegalArgumentException. That exception is not caught here; it propagates to
            // the caller, and loadConfigClass catches it and returns false.
            setter.getMethod().invoke(setter.getTarget(), value);
        } catch (IllegalAccessException exIllegal) {
            // Failures are only logged, and only when debug logging is on; the caller gets no
            // signal that the setting was not applied.
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: " + "illegal access. " + exIllegal.getMessage());
        } catch (InvocationTargetException exInvocation) {
            // An exception thrown inside the setter itself arrives wrapped in
            // InvocationTargetException. The log names the target's class, so ProximitySettings
            // and BleScanControl failures can be told apart.
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: " + setter.getTarget().getClass().getName() + " Invocation Target Exception: " + exInvocation.getMessage());
        }
    }

    /**
     * Converts the string value to the type of the registered setter and calls it.
     * @param key The uppercase key value found in the map.
     * @param value The value associated with the key found in the map.
     */
    private void setFromString(String key, String value) {

        // Unknown keys find no setter and are ignored without any log, so an override map may
        // carry extra entries.
        ReflectedCall setter = (ReflectedCall) setters.get(key);
        if (setter != null) {

            // The string is converted according to the simple name of the setter's target class.
            // Only String, Boolean, Long and Double are handled.
            switch (setter.getTargetClass().getSimpleName()) {
                case "String":
                    // Strings need no conversion and are passed through as given.
                    invokeSetter(key, value);
                    if (!ProximitySettings.debugLogging) return;
                    // The same masking rule as in applyStringField, applied only to the log text
                    // after the setter has received the full value.
                    if (key.equalsIgnoreCase("API_KEY") || (key.equalsIgnoreCase("API_SECRET")) || key.equalsIgnoreCase("PAYLOAD_PASSPHRASE")) {
                        if (value.length() > 3)
                            value = "..." + value.substring(value.length() - 3);
                        else value = "short code.";
                    }
                    Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
                    break;

                case "Boolean":

                    // Only "true" or "false" in any letter case is accepted: "TRUE" sets true,
                    // while "yes" or "1" is rejected and the setting keeps its value. Locale.US
                    // keeps the lowercase comparison independent of the device locale.
                    if (value.toLowerCase(Locale.US).equals("true") || value.toLowerCase(Locale.US).equals("false")) {
                        // parseBoolean already ignores case, so the original string can be parsed
                        // without lowercasing it again.
                        invokeSetter(key, Boolean.parseBoolean(value));
                        if (ProximitySettings.debugLogging)
                            Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
                    } else if (ProximitySettings.debugLogging)
                        Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value);
                    break;

                case "Long":

                    try {
                        // parseLong accepts plain decimal integers only: "300" sets 300, but "3.5"
                        // or " 300" throws and is reported as a value that cannot be set.
                        invokeSetter(key, Long.parseLong(value));
                        if (ProximitySettings.debugLogging)
                            Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
                    } catch (java.lang.NumberFormatException nfe) {
                        // Returning here when logging is off ends the method just as the break
                        // below would.
                        if (!ProximitySettings.debugLogging) return;
                        Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value);
                    }
                    break;

                case "Double":

                    try {
                        // parseDouble accepts forms such as "1.5" or "2e3"; an unparsable string
                        // leaves the setting unchanged.
                        invokeSetter(key, Double.parseDouble(value));
                        if (ProximitySettings.debugLogging)
                            Log.i("ProximitySDK", "ConfigurationHandler: Set value " + key + " to " + value);
                    } catch (java.lang.NumberFormatException nfe) {
                        if (!ProximitySettings.debugLogging) return;
                        Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value);
                    }
                    break;

                default:
                    // Reached for any other target class name; the value is not applied.
                    if (ProximitySettings.debugLogging)
                        Log.i("ProximitySDK", "ConfigurationHandler: Can't set value " + key + " to " + value + ".  Invalid type");
                    break;
            }
        }
    }

    /**
     * List of every setter in the application.
     * Any property added for the ProximityConfiguration class, has to match with a setter here.
     */
    private void registerSetters()

            throws NoSuchMethodException {

        // Each lookup needs a public method with exactly this name and a single boxed parameter
        // type. A setter declared with a primitive such as boolean would not match Boolean.class
        // and would throw NoSuchMethodException.
        Method DEBUG_LOG__SET__ = ProximitySettings.class.getMethod("setDebugLogging", Boolean.class);
        Method DEBUG_WAIT__SET__ = ProximitySettings.class.getMethod("setWaitForDebugger", Boolean.class);
        Method DEBUG_WEB_VIEW__SET__ = ProximitySettings.class.getMethod("setWebDebugging", Boolean.class);
        Method SERVICE_AUTO_START__SET__ = ProximitySettings.class.getMethod("setServiceEnabled", Boolean.class);
        Method PAYLOAD_ENCRYPTED__SET__ = ProximitySettings.class.getMethod("setDecryptEnabled", Boolean.class);
        Method PROMPT_FOR_LOCATION_PERMISSION__SET__ = ProximitySettings.class.getMethod("setPromptForPermission", Boolean.class);
        Method FENCE_RANGING_ENABLED__SET__ = ProximitySettings.class.getMethod("setBleScanEnabled", Boolean.class);
        Method SCAN_AREA_WIFI_ONLY__SET__ = ProximitySettings.class.getMethod("setAreaScanWifiOnly", Boolean.class);

        // String setters. For several of these keys, loadConfigClass prefers stored credentials
        // over the configuration class field.
        Method API_KEY__SET__ = ProximitySettings.class.getMethod("setClientId", String.class);
        Method API_SECRET__SET__ = ProximitySettings.class.getMethod("setClientSecret", String.class);
        Method APPLICATION_ID__SET__ = ProximitySettings.class.getMethod("setApplicationId", String.class);
        Method HTTPS_SERVER__SET__ = ProximitySettings.class.getMethod("setHttpsServer", String.class);
        Method API_SERVER__SET__ = ProximitySettings.class.getMethod("setApiHost", String.class);
        Method AUTH_SCOPE__SET__ = ProximitySettings.class.getMethod("setAuthScope", String.class);
        Method NFC_DOMAIN__SET__ = ProximitySettings.class.getMethod("setDomain", String.class);
        Method WEBACTION_BASE_URL__SET__ = ProximitySettings.class.getMethod("setWebActionBaseUrl", String.class);
        Method PROXIMITY_URI__SET__ = ProximitySettings.class.getMethod("setProximityUri", String.class);
        Method NOTIFICATION_HANDLER_SERVICE__SET__ = ProximitySettings.class.getMethod("setNotificationActivity", String.class);

        Method CUSTOM_ACTION_ACTIVITY__SET__ = ProximitySettings.class.getMethod("setCustomActivityName", String.class);
        Method LOCATION_PERMISSION_ACTIVITY__SET__ = ProximitySettings.class.getMethod("setPermissionActivityName", String.class);
        Method PAYLOAD_PASSPHRASE__SET__ = ProximitySettings.class.getMethod("setCipherKey", String.class);
        Method FUSED_LOCATION_PRIORITY_STRING__SET__ = ProximitySettings.class.getMethod("setPriority", String.class);
        Method FUSED_NON_RANGING_LOCATION_PRIORITY_STRING__SET__ = ProximitySettings.class.getMethod("setPowerPriority", String.class);
        Method PACKAGE_NAME__SET__ = ProximitySettings.class.getMethod("setPackageName", String.class);
        Method ACCOUNT_ID__SET__ = ProximitySettings.class.getMethod("setAccountId", String.class);

        // Long setters. The parameter is the boxed Long, which matches the values produced by
        // Long.parseLong after boxing and by the fields read in applyLongField.
        Method WIFI_UPDATE_TIME__SET = ProximitySettings.class.getMethod("setWifiUpdateTime", Long.class);
        Method WIFI_ENTER_MIN_RSSI__SET = ProximitySettings.class.getMethod("setWifiEnterMinRssi", Long.class);
        Method WIFI_EXIT_MIN_RSSI__SET = ProximitySettings.class.getMethod("setWifiExitMinRssi", Long.class);
        Method WIFI_MAX_RSSI__SET = ProximitySettings.class.getMethod("setWifiMaxRssi", Long.class);
        Method WIFI_TTL__SET = ProximitySettings.class.getMethod("setWifiTtl", Long.class);
        Method GEOFENCE_UPDATE_TIME__SET = ProximitySettings.class.getMethod("setGeofenceUpdateTime", Long.class);
        Method GEOFENCE_RETRY_TIME__SET = ProximitySettings.class.getMethod("setGeofenceRetryTime", Long.class);
        Method BEACON_SCAN_INTERVAL__SET = ProximitySettings.class.getMethod("setBeaconScanInterval", Long.class);
        Method BEACON_SCAN_DURATION__SET = ProximitySettings.class.getMethod("setBeaconScanDuration", Long.class);
        Method BEACON_REMOVE_COUNT__SET = ProximitySettings.class.getMethod("setBeaconRemoveCount", Long.class);

        Method BEACON_TTL__SET = ProximitySettings.class.getMethod("setBeaconTtl", Long.class);
        Method FENCE_TTL__SET = ProximitySettings.class.getMethod("setFenceTtl", Long.class);
        Method TAG_TTL__SET = ProximitySettings.class.getMethod("setTagTtl", Long.class);
        Method MAX_GEOFENCE_COUNT__SET = ProximitySettings.class.getMethod("setMaxGeofenceCount", Long.class);
        Method APPLICATION_DATA_UPDATE_MINUTES__SET = ProximitySettings.class.getMethod("setAppDataUpdateMinutes", Long.class);
        Method APPLICATION_DATA_RETRY_MINUTES__SET = ProximitySettings.class.getMethod("setAppDataRetryMinutes", Long.class);
        Method GEOFENCE_EXIT_TIME__SET = ProximitySettings.class.getMethod("setGeofenceExitTime", Long.class);
        Method MONITOR_REGION_TIME__SET = ProximitySettings.class.getMethod("setMonitorRegionTime", Long.class);
        Method TRACKING_UPDATE_SECONDS__SET = ProximitySettings.class.getMethod("setTrackingUpdateSeconds", Long.class);
        Method TRACKING_UPDATE_BURST_TIME__SET = ProximitySettings.class.getMethod("setTrackingBurstTime", Long.class);
        Method LOCATION_PERMISSION_REQUEST_INTERVAL__SET = ProximitySettings.class.getMethod("setPermissionInterval", Long.class);

        Method MAX_BEACON_AREA_SCAN_COUNT__SET = ProximitySettings.class.getMethod("setMaxBeaconAreaScanCount", Long.class);
        Method MAX_WIFI_AREA_SCAN_COUNT__SET = ProximitySettings.class.getMethod("setMaxWifiAreaScanCount", Long.class);
        Method AREA_SCAN_BATTERY_THRESHOLD__SET = ProximitySettings.class.getMethod("setAreaScanBatteryThreshold",Long.class);

        Method RANGE_IN_ENTER_THRESHOLD__SET = ProximitySettings.class.getMethod("setRangeEnterThreshold", Long.class);
        Method RANGE_INSIDE_EXIT_THRESHOLD__SET = ProximitySettings.class.getMethod("setRangeExitThreshold", Long.class);
        Method RANGE_MAX_AGE__SET = ProximitySettings.class.getMethod("setRangeMaxAge", Long.class);

        Method FUSED_LOCATION_INTERVAL_MS__SET = ProximitySettings.class.getMethod("setMinInterval", Long.class);
        Method FUSED_LOCATION_FASTEST_INTERVAL_MS__SET = ProximitySettings.class.getMethod("setFastInterval", Long.class);
        Method FUSED_NON_RANGING_LOCATION_INTERVAL_MS__SET = ProximitySettings.class.getMethod("setRangingInterval", Long.class);
        Method FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS__SET = ProximitySettings.class.getMethod("setRangingFastestInterval", Long.class);
        Method DEBUG_LEVEL__SET = ProximitySettings.class.getMethod("setDebugLevel", Long.class);

        // Double setters for the range factors and the ranging radii.
        Method RANGE_HYSTERESIS_FACTOR__SET = ProximitySettings.class.getMethod("setRangeHysteresisFactor", Double.class);
        Method RANGE_ACCURACY_FACTOR__SET = ProximitySettings.class.getMethod("setRangeAccuracyFactor", Double.class);
        Method MAXIMUM_RANGING_RADIUS__SET = ProximitySettings.class.getMethod("setMaxRangingRadius", Double.class);
        Method MINIMUM_RANGING_RADIUS__SET = ProximitySettings.class.getMethod("setMinRangingRadius", Double.class);

        //BeaconScanControl
        Method ENABLE_BEACON_FILTERING__SET__ = BleScanControl.class.getMethod("setFilteringEnabled", Boolean.class);

        // Each registration pairs a key with its target object, method and value type. The key
        // must equal both the field name in the configuration class and the key used in overrides,
        // or that setting cannot be reached.
        setters.put("DEBUG_LOG", new ReflectedCall(this, configuration, DEBUG_LOG__SET__, Boolean.class));
        setters.put("DEBUG_WAIT", new ReflectedCall(this, configuration, DEBUG_WAIT__SET__, Boolean.class));
        setters.put("DEBUG_WEB_VIEW", new ReflectedCall(this, configuration, DEBUG_WEB_VIEW__SET__, Boolean.class));
        setters.put("SERVICE_AUTO_START", new ReflectedCall(this, configuration, SERVICE_AUTO_START__SET__, Boolean.class));
        setters.put("PAYLOAD_ENCRYPTED", new ReflectedCall(this, configuration, PAYLOAD_ENCRYPTED__SET__, Boolean.class));
        setters.put("PROMPT_FOR_LOCATION_PERMISSION", new ReflectedCall(this, configuration, PROMPT_FOR_LOCATION_PERMISSION__SET__, Boolean.class));
        // Here the key differs from the setter's name, so configuration classes and overrides must
        // use the key, not the method name.
        setters.put("ENABLE_GEOFENCE_RANGING", new ReflectedCall(this, configuration, FENCE_RANGING_ENABLED__SET__, Boolean.class));
        setters.put("AREA_SCAN_TRANSMISSION_WIFI_ONLY", new ReflectedCall(this, configuration, SCAN_AREA_WIFI_ONLY__SET__, Boolean.class));

        setters.put("NOTIFICATION_HANDLER_SERVICE", new ReflectedCall(this, configuration, NOTIFICATION_HANDLER_SERVICE__SET__, String.class));
        setters.put("CUSTOM_ACTION_ACTIVITY", new ReflectedCall(this, configuration, CUSTOM_ACTION_ACTIVITY__SET__, String.class));
        setters.put("LOCATION_PERMISSION_ACTIVITY", new ReflectedCall(this, configuration, LOCATION_PERMISSION_ACTIVITY__SET__, String.class));
        setters.put("PAYLOAD_PASSPHRASE", new ReflectedCall(this, configuration, PAYLOAD_PASSPHRASE__SET__, String.class));

        // API_KEY and API_SECRET are among the keys whose values are masked in logs.
        setters.put("API_KEY", new ReflectedCall(this, configuration, API_KEY__SET__, String.class));
        setters.put("API_SECRET", new ReflectedCall(this, configuration, API_SECRET__SET__, String.class));

        setters.put("APPLICATION_ID", new ReflectedCall(this, configuration, APPLICATION_ID__SET__, String.class));
        setters.put("HTTPS_SERVER", new ReflectedCall(this, configuration, HTTPS_SERVER__SET__, String.class));
        setters.put("API_SERVER", new ReflectedCall(this, configuration, API_SERVER__SET__, String.class));
        setters.put("AUTH_SCOPE", new ReflectedCall(this, configuration, AUTH_SCOPE__SET__, String.class));
        setters.put("NFC_DOMAIN", new ReflectedCall(this, configuration, NFC_DOMAIN__SET__, String.class));
        setters.put("WEBACTION_BASE_URL", new ReflectedCall(this, configuration, WEBACTION_BASE_URL__SET__, String.class));
        setters.put("PROXIMITY_URI", new ReflectedCall(this, configuration, PROXIMITY_URI__SET__, String.class));

        setters.put("FUSED_LOCATION_PRIORITY_STRING", new ReflectedCall(this, configuration, FUSED_LOCATION_PRIORITY_STRING__SET__, String.class));
        setters.put("FUSED_NON_RANGING_LOCATION_PRIORITY_STRING", new ReflectedCall(this, configuration, FUSED_NON_RANGING_LOCATION_PRIORITY_STRING__SET__, String.class));
        setters.put("PACKAGE_NAME", new ReflectedCall(this, configuration, PACKAGE_NAME__SET__, String.class));
        setters.put("ACCOUNT_ID", new ReflectedCall(this, configuration, ACCOUNT_ID__SET__, String.class));

        setters.put("GEOFENCE_RETRY_TIME", new ReflectedCall(this, configuration, GEOFENCE_RETRY_TIME__SET, Long.class));
        setters.put("BEACON_SCAN_INTERVAL", new ReflectedCall(this, configuration, BEACON_SCAN_INTERVAL__SET, Long.class));
        setters.put("BEACON_SCAN_DURATION", new ReflectedCall(this, configuration, BEACON_SCAN_DURATION__SET, Long.class));
        setters.put("BEACON_REMOVE_COUNT", new ReflectedCall(this, configuration, BEACON_REMOVE_COUNT__SET, Long.class));
        setters.put("MAX_GEOFENCE_COUNT", new ReflectedCall(this, configuration, MAX_GEOFENCE_COUNT__SET, Long.class));
        setters.put("APPLICATION_DATA_UPDATE_MINUTES", new ReflectedCall(this, configuration, APPLICATION_DATA_UPDATE_MINUTES__SET, Long.class));
        setters.put("APPLICATION_DATA_RETRY_MINUTES", new ReflectedCall(this, configuration, APPLICATION_DATA_RETRY_MINUTES__SET, Long.class));
        setters.put("GEOFENCE_EXIT_TIME", new ReflectedCall(this, configuration, GEOFENCE_EXIT_TIME__SET, Long.class));

        setters.put("WIFI_UPDATE_TIME", new ReflectedCall(this, configuration, WIFI_UPDATE_TIME__SET, Long.class));
        setters.put("WIFI_ENTER_MIN_RSSI", new ReflectedCall(this, configuration, WIFI_ENTER_MIN_RSSI__SET, Long.class));
        setters.put("WIFI_EXIT_MIN_RSSI", new ReflectedCall(this, configuration, WIFI_EXIT_MIN_RSSI__SET, Long.class));
        setters.put("WIFI_MAX_RSSI", new ReflectedCall(this, configuration, WIFI_MAX_RSSI__SET, Long.class));
        setters.put("WIFI_TTL", new ReflectedCall(this, configuration, WIFI_TTL__SET, Long.class));

        // GEOFENCE_UPDATE_TIME and the three TTL keys below, together with WIFI_UPDATE_TIME and
        // WIFI_TTL, are loaded through applyLong, so a stored credentials value other than -1
        // takes precedence over the class field.
        setters.put("GEOFENCE_UPDATE_TIME", new ReflectedCall(this, configuration, GEOFENCE_UPDATE_TIME__SET, Long.class));
        setters.put("BEACON_TTL", new ReflectedCall(this, configuration, BEACON_TTL__SET, Long.class));
        setters.put("FENCE_TTL", new ReflectedCall(this, configuration, FENCE_TTL__SET, Long.class));
        setters.put("TAG_TTL", new ReflectedCall(this, configuration, TAG_TTL__SET, Long.class));

        // Tracking Values
        setters.put("MONITOR_REGION_TIME", new ReflectedCall(this, configuration, MONITOR_REGION_TIME__SET, Long.class));
        setters.put("TRACKING_UPDATE_SECONDS", new ReflectedCall(this, configuration, TRACKING_UPDATE_SECONDS__SET, Long.class));
        setters.put("TRACKING_UPDATE_BURST_TIME", new ReflectedCall(this, configuration, TRACKING_UPDATE_BURST_TIME__SET, Long.class));
        setters.put("LOCATION_PERMISSION_REQUEST_INTERVAL", new ReflectedCall(this, configuration, LOCATION_PERMISSION_REQUEST_INTERVAL__SET, Long.class));

        // Scan Counts
        setters.put("MAX_BEACON_AREA_SCAN_COUNT", new ReflectedCall(this, configuration, MAX_BEACON_AREA_SCAN_COUNT__SET, Long.class));
        setters.put("MAX_WIFI_AREA_SCAN_COUNT", new ReflectedCall(this, configuration, MAX_WIFI_AREA_SCAN_COUNT__SET, Long.class));
        setters.put("AREA_SCAN_BATTERY_THRESHOLD", new ReflectedCall(this, configuration, AREA_SCAN_BATTERY_THRESHOLD__SET, Long.class));

        // Range Values
        setters.put("RANGE_IN_ENTER_THRESHOLD", new ReflectedCall(this, configuration, RANGE_IN_ENTER_THRESHOLD__SET, Long.class));
        setters.put("RANGE_INSIDE_EXIT_THRESHOLD", new ReflectedCall(this, configuration, RANGE_INSIDE_EXIT_THRESHOLD__SET, Long.class));
        setters.put("RANGE_MAX_AGE", new ReflectedCall(this, configuration, RANGE_MAX_AGE__SET, Long.class));

        // Fused location intervals and debug level
        setters.put("FUSED_LOCATION_INTERVAL_MS", new ReflectedCall(this, configuration, FUSED_LOCATION_INTERVAL_MS__SET, Long.class));
        setters.put("FUSED_LOCATION_FASTEST_INTERVAL_MS", new ReflectedCall(this, configuration, FUSED_LOCATION_FASTEST_INTERVAL_MS__SET, Long.class));
        setters.put("FUSED_NON_RANGING_LOCATION_INTERVAL_MS", new ReflectedCall(this, configuration, FUSED_NON_RANGING_LOCATION_INTERVAL_MS__SET, Long.class));
        setters.put("FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS", new ReflectedCall(this, configuration, FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS__SET, Long.class));
        setters.put("DEBUG_LEVEL", new ReflectedCall(this, configuration, DEBUG_LEVEL__SET, Long.class));

        // Double Factors
        setters.put("RANGE_HYSTERESIS_FACTOR", new ReflectedCall(this, configuration, RANGE_HYSTERESIS_FACTOR__SET, Double.class));
        setters.put("RANGE_ACCURACY_FACTOR", new ReflectedCall(this, configuration, RANGE_ACCURACY_FACTOR__SET, Double.class));
        setters.put("MAXIMUM_RANGING_RADIUS", new ReflectedCall(this, configuration, MAXIMUM_RANGING_RADIUS__SET, Double.class));
        setters.put("MINIMUM_RANGING_RADIUS", new ReflectedCall(this, configuration, MINIMUM_RANGING_RADIUS__SET, Double.class));

        //BeaconControl
        setters.put("ENABLE_BEACON_SCAN_FILTERING", new ReflectedCall(this, BleScanControl.getInstance(), ENABLE_BEACON_FILTERING__SET__, Boolean.class));
    }

    /**
     * Applies key/value overrides; DEBUG_LOG and DEBUG_LEVEL are applied first.
     * @param cmap HashMap of ProximityConfiguration keys and string values.
     */
    protected void applyOverrides(HashMap cmap) {

        // DEBUG_LOG and DEBUG_LEVEL are applied before the loop, so any change their setters make
        // to the logging settings is in place before the remaining keys are handled; HashMap
        // iteration order would otherwise be arbitrary.
        if (cmap.get("DEBUG_LOG") != null)
            setFromString("DEBUG_LOG", (String) cmap.get("DEBUG_LOG"));

        if (cmap.get("DEBUG_LEVEL") != null)
            setFromString("DEBUG_LEVEL", (String) cmap.get("DEBUG_LEVEL"));

        // Every entry is applied, including the two above a second time with the same value. Each
        // value must be a String, and a key with no registered setter is skipped inside
        // setFromString.
        for (Object o : cmap.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            setFromString((String) e.getKey(), (String) e.getValue());
        }
    }

    /**
     * Reads the configuration class named by cfg, pushes its public static fields through the
     * registered setters, then applies the stored credentials. Returns false only when the class
     * cannot be loaded or a value has the wrong type for its setter. A class missing some fields
     * still returns true, and those settings stay unchanged.
     */
    protected boolean loadConfigClass(Context act, String cfg) {
        Class cls;
        try {
            Log.i("ProximitySDK", "ConfigurationHandler: Reading Proximity Configuration class " + cfg);
            // Class.forName needs the fully qualified name. A missing class goes to the
            // ClassNotFoundException handler and returns false before any setting is touched.
            cls = Class.forName(cfg);

            // Credentials are fetched before any field is read; act is used only here.
            SwCredentials swCreds = SwCredentials.getInstance(act);

            // The debug flags are read first, so any change their setters make is in place before
            // the many later steps check ProximitySettings.debugLogging.
            applyBooleanField(cls, "DEBUG_LOG");
            applyBooleanField(cls, "DEBUG_WAIT");
            applyBooleanField(cls, "DEBUG_WEB_VIEW");
            applyBooleanField(cls, "SERVICE_AUTO_START");
            applyBooleanField(cls, "PAYLOAD_ENCRYPTED");
            // This key is registered against the BleScanControl instance, so its value is applied
            // there and not to ProximitySettings.
            applyBooleanField(cls, "ENABLE_BEACON_SCAN_FILTERING");

            applyBooleanField(cls, "PROMPT_FOR_LOCATION_PERMISSION");
            applyBooleanField(cls, "ENABLE_GEOFENCE_RANGING");
            applyBooleanField(cls, "AREA_SCAN_TRANSMISSION_WIFI_ONLY");

            applyStringField(cls, "NOTIFICATION_HANDLER_SERVICE");
            applyStringField(cls, "CUSTOM_ACTION_ACTIVITY");
            applyStringField(cls, "LOCATION_PERMISSION_ACTIVITY");
            applyStringField(cls, "PAYLOAD_PASSPHRASE");

            applyStringField(cls, "FUSED_LOCATION_PRIORITY_STRING");
            applyStringField(cls, "FUSED_NON_RANGING_LOCATION_PRIORITY_STRING");
            applyStringField(cls, "PACKAGE_NAME");
            applyStringField(cls, "ACCOUNT_ID");

            // Fields read through applyLongField must be declared Long or long to satisfy the cast
            // in that method.
            applyLongField(cls, "GEOFENCE_RETRY_TIME");
            applyLongField(cls, "BEACON_SCAN_INTERVAL");
            applyLongField(cls, "BEACON_SCAN_DURATION");
            applyLongField(cls, "BEACON_REMOVE_COUNT");
            applyLongField(cls, "MAX_GEOFENCE_COUNT");
            applyLongField(cls, "APPLICATION_DATA_UPDATE_MINUTES");
            applyLongField(cls, "APPLICATION_DATA_RETRY_MINUTES");
            applyLongField(cls, "GEOFENCE_EXIT_TIME");
            applyLongField(cls, "MONITOR_REGION_TIME");
            applyLongField(cls, "TRACKING_UPDATE_SECONDS");
            applyLongField(cls, "TRACKING_UPDATE_BURST_TIME");
            applyLongField(cls, "LOCATION_PERMISSION_REQUEST_INTERVAL");

            applyLongField(cls, "MAX_BEACON_AREA_SCAN_COUNT");
            applyLongField(cls, "MAX_WIFI_AREA_SCAN_COUNT");
            applyLongField(cls, "AREA_SCAN_BATTERY_THRESHOLD");
            applyLongField(cls, "WIFI_ENTER_MIN_RSSI");
            applyLongField(cls, "WIFI_EXIT_MIN_RSSI");
            applyLongField(cls, "WIFI_MAX_RSSI");

            applyLongField(cls, "RANGE_IN_ENTER_THRESHOLD");
            applyLongField(cls, "RANGE_INSIDE_EXIT_THRESHOLD");
            applyLongField(cls, "RANGE_MAX_AGE");

            applyLongField(cls, "FUSED_LOCATION_INTERVAL_MS");
            applyLongField(cls, "FUSED_LOCATION_FASTEST_INTERVAL_MS");
            applyLongField(cls, "FUSED_NON_RANGING_LOCATION_INTERVAL_MS");
            applyLongField(cls, "FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS");
            applyLongField(cls, "DEBUG_LEVEL");

            // Fields read through applyDoubleField must be declared Double or double to satisfy
            // its cast.
            applyDoubleField(cls, "RANGE_HYSTERESIS_FACTOR");
            applyDoubleField(cls, "RANGE_ACCURACY_FACTOR");
            applyDoubleField(cls, "MAXIMUM_RANGING_RADIUS");
            applyDoubleField(cls, "MINIMUM_RANGING_RADIUS");

            // For these keys a non-null stored credential replaces the class field; when the
            // credential is null, the class field named by the key is used.
            applyStringValue(cls, swCreds.getApiKey(), "API_KEY");
            applyStringValue(cls, swCreds.getApiSecret(), "API_SECRET");
            applyStringValue(cls, swCreds.getApplicationId(), "APPLICATION_ID");
            applyStringValue(cls, swCreds.getHttpsServer(), "HTTPS_SERVER");
            applyStringValue(cls, swCreds.getApiServer(), "API_SERVER");
            applyStringValue(cls, swCreds.getAuthScope(), "AUTH_SCOPE");
            applyStringValue(cls, swCreds.getNfcDomain(), "NFC_DOMAIN");
            applyStringValue(cls, swCreds.getWebActionBaseUrl(), "WEBACTION_BASE_URL");
            applyStringValue(cls, swCreds.getProximityUri(), "PROXIMITY_URI");


            // For these Long keys the stored value is used unless it is -1, in which case the
            // class field is read.
            applyLong(cls, swCreds.getWifiUpdateTime(), "WIFI_UPDATE_TIME");
            applyLong(cls, swCreds.getWifiTtl(), "WIFI_TTL");

            applyLong(cls, swCreds.getGeofenceUpdateTime(), "GEOFENCE_UPDATE_TIME");
            applyLong(cls, swCreds.getBeaconTtl(), "BEACON_TTL");
            applyLong(cls, swCreds.getFenceTtl(), "FENCE_TTL");
            applyLong(cls, swCreds.getTagTtl(), "TAG_TTL");

        } catch (ClassNotFoundException exMissingProximityConfiugration) {
            // A missing configuration class is reported only when debug logging is on at level 2
            // or higher.
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L) {
                Log.e("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class found.");
            }
            return false;
        } catch (IllegalArgumentException exIllegalArgument) {
            // Reached when invokeSetter is handed a value whose type does not match the setter's
            // parameter. Settings applied before that point stay applied.
            Log.e("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal argument.");
            return false;
        }

        // True means the class was found and every step ran, not that every field existed.
        return true;
    }

    /**
     * Finds the first entry whose app_id and platform match this application
     * and reports whether its key is one of the known keys.
     *
     * @param hashmap key, replacement values from the server for the local configuration.
     * @return If the matching entry has a known key, true; otherwise false.
     */
    protected boolean hasMatchingKey(ArrayList hashmap) {

        // hpl is built once and used only for the contains check on the selected entry's key.
        FusedLocationKeys hpl = new FusedLocationKeys(this);

        // Each element is expected to be a HashMap with String values; the unchecked cast is not
        // verified until an element is read.
        for (HashMap map : (ArrayList<HashMap>) hashmap) {

            String appId = (String) map.get("app_id");
            // A missing app_id matches any application, just as a missing platform does below.
            if (appId == null || appId.equals(ProximitySettings.applicationId)) {
                String msgPlatform = (String) map.get("platform");
                // Platform is compared case-insensitively, so "Android" and "ANDROID" both match;
                // Locale.US avoids locale-specific lowercasing.
                if (msgPlatform == null || msgPlatform.toLowerCase(Locale.US).equals("android")) {
                    // The first entry that matches app and platform decides the result, even if
                    // its key is unknown and a later entry would match. For example, with entries
                    // [{app_id: another app}, {platform: "android", key: K}], the first is skipped
                    // and the result is whether hpl contains K.
                    return hpl.contains((String) map.get("key"));
                }
            }
        }

        // Reached for an empty list, or when no entry matches this application and platform.
        return false;
    }

    //CLASS STRINGS
    // A non-null credentials value is applied directly; null reads the named class field instead.
    private void applyStringValue(Class cls, String str, String key) {
        try {
            // An empty string is still non-null, so it is applied and the class field is not read.
            if (str != null) {
                invokeSetter(key, str);
                if (!ProximitySettings.debugLogging) return;
                // Only API_KEY and API_SECRET are masked in these logs; the other credential keys
                // are logged in full.
                if (key.equalsIgnoreCase("API_KEY") || (key.equalsIgnoreCase("API_SECRET"))) {
                    if (str.length() > 3) str = "..." + str.substring(str.length() - 3);
                    else str = "short code.";
                }
                Log.i("ProximitySDK", "ConfigurationHandler: Set SWCreds value " + key + " to " + str);
                return;
            }

            // Fallback path: the static field named by key supplies the value, and a class without
            // that field leaves the setting unchanged.
            String value = (String) cls.getField(key).get(cls);
            invokeSetter(key, value);

            if (!ProximitySettings.debugLogging) return;
            if (key.equalsIgnoreCase("API_KEY") || (key.equalsIgnoreCase("API_SECRET"))) {
                if (value.length() > 3) value = "..." + value.substring(value.length() - 3);
                else value = "short code.";
            }

            Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + key + " to " + value);
        } catch (NoSuchFieldException exField) {
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + key);
        } catch (IllegalAccessException exIllegal) {
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
        }
    }

    private void applyDoubleField(Class cls, String key) {

        try {
            // Reads the static field as a Double and applies it through the key's setter;
            // loadConfigClass uses this for the range factors and radii.
            Double value = (Double) cls.getField(key).get(cls);
            invokeSetter(key, value);
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + key + " to " + value);
        } catch (NoSuchFieldException exField) {
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + key);
        } catch (IllegalAccessException exIllegal) {
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
        }
    }

    private void applyLongField(Class cls, String key) {

        try {
            // Same pattern as applyDoubleField, but for Long fields. Unlike applyLong there is no
            // stored-value check, so the class field is always the source.
            Long value = (Long) cls.getField(key).get(cls);
            invokeSetter(key, value);
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: Set ProximityConfiguration Class value " + key + " to " + value);
        } catch (NoSuchFieldException exField) {
            if (ProximitySettings.debugLogging && ProximitySettings.logLevel >= 2L)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration Class value " + key);
        } catch (IllegalAccessException exIllegal) {
            if (ProximitySettings.debugLogging)
                Log.i("ProximitySDK", "ConfigurationHandler: No ProximityConfiguration illegal access.");
        }
    }
}
