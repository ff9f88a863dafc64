/*
 * Builds analytics event records: each static factory pulls app, device, location and foreground
 * data from a SignalAnalyticsInfo and passes it, with event-specific key/value strings, to one
 * private constructor. That constructor fills a JSONObject and serializes it into jsonValue. Only
 * the annotated fields are stored through ORMLite in the "event" table, so the JSON survives
 * persistence only as the jsonValue string. jsonObject stays empty on any instance built by the
 * no-arg constructor.
 */
package com.aldavio.sdk.core.objects;

import android.os.Build;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.aldavio.sdk.core.Signal;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = SignalEvent.TABLE_NAME)
public class SignalEvent {

    //Private enum for event action type
    private enum ActionEnum {
        /**
         * Each constant's name() is written verbatim as the JSON "action" value, so renaming a
         * constant changes the emitted data.
         */
        GEO_ENTER, GEO_EXIT, ACTIVATION, SIGNAL_HEARD, ACTIVATION_ENGAGED, BLUETOOTH_DISABLED, USER_ACTION, CUSTOM, DEVICE_TOKEN
    }

    public static final String TABLE_NAME = "event";
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private Date sentAt;
    @DatabaseField
    private String jsonValue;
    /**
     * Not persisted; it is filled only by the private constructor and then flattened into
     * jsonValue, which is what survives a database round trip.
     */
    private JSONObject jsonObject = new JSONObject();
    @DatabaseField
    private String guid = UUID.randomUUID().toString();
    @DatabaseField
    private long timestamp;

    /**
     * No-arg constructor that ORMLite needs to create instances when reading rows.
     */
    public SignalEvent() {
    }

    /**
     * fields is read as alternating keys and values written after the fixed properties, so a field
     * key such as "timestamp" would overwrite the fixed value.
     */
    private SignalEvent(ActionEnum action, String appGuid, String deviceGuid, Double latitude, Double longitude, boolean isForeground,  String... fields) {
        this();
        try {
            jsonObject.put("action", action.name());
            jsonObject.put("appGuid", appGuid);
            // Semicolon-separated OS release, device model and build display string, in the form
            // "Android <release>;<model>;<display>".
            jsonObject.put("deviceType", "Android "+Build.VERSION.RELEASE+";"+Build.MODEL+";"+Build.DISPLAY);
            // Reads the SDK version from the Signal singleton, so that must be obtainable whenever
            // an event is built.
            jsonObject.put("sdkVersion", Signal.get().getSdkVersion());
            jsonObject.put("deviceGuid", deviceGuid);
            // Captured once and used for both the persisted column and the JSON key, so the two
            // agree.
            timestamp = System.currentTimeMillis();
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("isForeground", isForeground);

            // Coordinates are added only when both are present and finite, and as Double.toString
            // strings, e.g. 51.5 becomes "51.5"; one null or NaN value drops both.
            if (latitude != null && longitude != null) {
                if (!(latitude.isNaN() || longitude.isNaN() || latitude.isInfinite() || longitude.isInfinite())) {
                    jsonObject.put("latitude", latitude.toString());
                    jsonObject.put("longitude", longitude.toString());
                }
            }

            // Steps two at a time over key/value pairs; with an odd count the last unpaired entry
            // is skipped, e.g. length 5 reads indices 0-1 and 2-3. A null value removes the key
            // rather than storing it, so a missing customer or advertising identifier leaves no
            // entry.
            for (int ii = 0; ii < fields.length - 1; ii = ii + 2) {
                jsonObject.put(fields[ii], fields[ii + 1]);
            }
            setJsonValue(jsonObject.toString());

        } catch (JSONException ex) {
            // Rethrown as unchecked so the factories and callers need no throws clause.
            throw new IllegalArgumentException("Could not place value into Event JSON object.  " + ex.getMessage(), ex);
        }
    }

    public String getGuid() {
        return guid;
    }

    public long getId() {
        return id;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    /**
     * Numeric ids are stringified with "" + value, so the JSON carries e.g. "beaconCode":"42"
     * rather than a number.
     */
    public static final SignalEvent createActivation(SignalAnalyticsInfo analyticsInfo, long beaconCode, long programId, long contentId) {
        return new SignalEvent(ActionEnum.ACTIVATION, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "beaconCode", "" + beaconCode, "contentId", "" + contentId, "programId", ""
                + programId, "customerIdentifer", analyticsInfo.getCustomerIdentifier(), "advertisingIdentifier", analyticsInfo.getAdvertisingIdentifier());
    }

    /**
     * Adds only "id" and "programId" beyond the common fields, with no customer or advertising
     * identifiers.
     */
    public static final SignalEvent createGeoEnter(SignalAnalyticsInfo analyticsInfo, long id, long programId) {
        return new SignalEvent(ActionEnum.GEO_ENTER, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "id", "" + id, "programId", "" + programId);
    }

    public static final SignalEvent createGeoExit(SignalAnalyticsInfo analyticsInfo, long id, long programId) {
        return new SignalEvent(ActionEnum.GEO_EXIT, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "id", "" + id, "programId", "" + programId);
    }

    public static final SignalEvent createSignalHeard(SignalAnalyticsInfo analyticsInfo, long beaconCode, String type, int rssiValue) {
        // A null type becomes the literal string "null" rather than being dropped, since "" + null
        // yields "null".
        return new SignalEvent(ActionEnum.SIGNAL_HEARD, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "beaconCode", "" + beaconCode, "type", "" + type, "rssiValue", "" + rssiValue, "customerIdentifer", analyticsInfo.getCustomerIdentifier(), "advertisingIdentifier", analyticsInfo.getAdvertisingIdentifier());
    }

    public static final SignalEvent createActivationEngaged(SignalAnalyticsInfo analyticsInfo, long beaconCode, long programId, long contentId) {
        return new SignalEvent(ActionEnum.ACTIVATION_ENGAGED, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "beaconCode", "" + beaconCode, "contentId", "" + contentId, "programId", "" + programId, "customerIdentifer", analyticsInfo.getCustomerIdentifier(), "advertisingIdentifier", analyticsInfo.getAdvertisingIdentifier());
    }

    public static final SignalEvent createBluetoothDisabled(SignalAnalyticsInfo analyticsInfo) {
        // Passes no extra fields, so the JSON holds only the common properties and optional
        // coordinates.
        return new SignalEvent(ActionEnum.BLUETOOTH_DISABLED, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground());
    }

    public static final SignalEvent createUserAction(SignalAnalyticsInfo analyticsInfo, long beaconCode, long programId, long contentId, String type){
        return new SignalEvent(ActionEnum.USER_ACTION, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "beaconCode", "" + beaconCode, "programId", "" + programId, "contentId", "" + contentId, "type", "" + type, "customerIdentifer", analyticsInfo.getCustomerIdentifier(), "advertisingIdentifier",
                analyticsInfo.getAdvertisingIdentifier());
    }

    public static final SignalEvent createCustomAction(SignalAnalyticsInfo analyticsInfo, long beaconCode, long programId, long contentId, String type){
        return new SignalEvent(ActionEnum.CUSTOM, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "beaconCode", "" + beaconCode, "programId", "" + programId, "contentId", "" + contentId, "type", "" + type, "customerIdentifer", analyticsInfo.getCustomerIdentifier(), "advertisingIdentifier",
                analyticsInfo.getAdvertisingIdentifier());
    }

    public static final SignalEvent createDeviceToken(SignalAnalyticsInfo analyticsInfo, String type, String token){
        return new SignalEvent(ActionEnum.DEVICE_TOKEN, analyticsInfo.getAppGuid(), analyticsInfo.getDeviceGuid(), analyticsInfo.getLatitude(), analyticsInfo.getLongitude(), analyticsInfo.getIsForeground(), "type", "" + type, "token", "" + token, "customerIdentifer", analyticsInfo.getCustomerIdentifier(), "advertisingIdentifier",
                analyticsInfo.getAdvertisingIdentifier());
    }
}
