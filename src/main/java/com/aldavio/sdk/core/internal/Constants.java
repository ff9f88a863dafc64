/*
 * Shared constant values gathered in one interface so any class can refer to them by name. The
 * strings fall into FIELD_ and PREF_ groups, most PREF_ values beginning with "sonic.". The REQ_
 * integers are a small numbered set. The long timing values are built in milliseconds through
 * TimeUnit. Nothing here holds state: every member is a static final value fixed when the
 * interface is loaded.
 */
package com.aldavio.sdk.core.internal;

import java.util.concurrent.TimeUnit;

public interface Constants {

    String DEVICE_TYPE = "ANDROID";

    int LICENSE_NOTIFICATION_ID = 87654321;

    String FIELD_DEVICE_TYPE_ALIAS = "deviceTypeAlias";
    String FIELD_UU_ID = "uuid";
    String FIELD_APP_GUID = "applicationGuid";
    String FIELD_DEVICE_ID = "deviceId";
    String FIELD_PROGRAM_ID = "programId";
    String FIELD_BEACON_CODE = "beaconCode";
    String FIELD_CONTENT_ID = "contentId";
    String FIELD_SECONDS_FROM_GMT = "secondsFromGmt";
    String FIELD_TIME_INTERVAL = "timeInterval";
    String FIELD_ACTIVATIONS = "activations";

    String PREF_CUSTOMER_IDENTIFIER = "sonic.customer_identifier";
    String PREF_REGISTRATION_ID = "sonic.registration_identifier";
    String PREF_FILE_NAME = "sonic.prefs";
    String PREF_FILE_NAME_CORE = "sonic.prefs.core";
    String PREF_USE_AUDIO = "sonic.use_audio";
    String PREF_USE_SECOND_BAND = "sonic.use_second_band";
    String PREF_USE_LOCATION = "sonic.use_location";
    String PREF_USE_BLUETOOTH = "sonic.use_bluetooth";
    String PREF_USE_CUSTOM_PAYLOAD = "sonic.use_custom_payload";
    String PREF_APPLICATION_GUID = "sonic.guid";
    String PREF_SDK_STATUS = "sonc.sdk_status";
    String PREF_OPT_OUT = "sonic.opt_out";
    String PREF_DISABLED = "sonic.disabled";
    String PREF_QUIET = "sonic.quiet";
    String PREF_DEVELOPER_MODE = "sonic.developer_mode_without_deployment_license";
    String PREF_FORCE_ADVERTISING_ID_OFF = "sonic.force_disable_advertising_id";
    String PREF_LAST_CONFIG_UPDATE = "sonic.config.lastUpdate";
    String PREF_LOCATION_TIMEOUT = "sonic.location_timeout";

    String PREF_CAMPAIGN_FREQUENCY_CAP = "sonic.campaign_frequency_cap";
    String PREF_DEVICE_FREQUENCY_CAP = "sonic.device_frequency_cap";

    String PREF_USE_NOTICE_AND_CHOICE = "sonic.use_notice_and_choice";
    String PREF_REGISTRATION_VERSION = "sonic.registration_version";
    String PREF_LISTENING_MODE = "sonic.start_called";
    String PREF_LISTENING_CURRENTLY_RUNNING = "sonic.running";
    String PREF_ACCESS_KEY = "sonic.accessKey";
    String PREF_SECRET_KEY = "sonic.secretKey";
    String PREF_DEFAULT_CONTENT_FIELDS = "sonic.default_content_fields";
    String PREF_USE_BACKGROUND = "sonic.use_background";
    String PREF_USE_BLUETOOTH_PROMPT = "sonic.use_bluetooth_prompt";
    String PREF_AUDIO_BACKGROUND_TIMEOUT_SEC = "sonic.audio_background_timeout_sec";
    String PREF_AUDIO_LOCATION_BACKGROUND_TIMEOUT_SEC = "sonic.audio_location_timeout_sec";
    String PREF_BLUETOOTH_BACKGROUND_TIMEOUT_SEC = "sonic.bluetooth_background_timeout_sec";
    String PREF_BLUETOOTH_LOCATION_TIMEOUT_SEC = "sonic.bluetooth_location_timeout_sec";
    String PREF_OPT_IN_DATE = "sonic.opt_in_date";
    String PREF_DEFAULT_CONTENT_ID = "sonic.default_content_id";
    String PREF_CUSTOMER_TAGS = "sonic.customer_tags";
    String PREF_DEFAULT_CONTENT_TYPE = "sonic.default_content_type";
    String PREF_WAS_DEFAULT_CONTENT_DELIVERED = "sonic.was_default_content_delivered";

    /**
     * Nine consecutive codes from 0 to 8, all distinct, so a code alone tells the requests apart.
     */
    int REQ_REGISTER_DEVICE = 0;
    int REQ_GET_ACTIVATION = 1;
    int REQ_MARK_ENGAGED = 2;
    int REQ_UPDATE_CACHE = 3;
    int REQ_LOCATION_UPDATE = 4;
    int REQ_CREATE_ACTIVATION = 5;
    int REQ_INIT_DEVICE = 6;
    int REQ_EVENTS = 7;
    int REQ_USER_DATA = 8;

    /**
     * A plain int 44100, not passed through TimeUnit like the timing values below.
     */
    int SAMPPERSEC = 44100;
    /**
     * 15 * 60 = 900 seconds, converted to 900000 milliseconds.
     */
    long DEFAULT_LOCATION_TIMEOUT = TimeUnit.SECONDS.toMillis(15 * 60);
    /**
     * 9 seconds, or 9000 milliseconds.
     */
    long BEACON_SEARCH_MAX_TIME = TimeUnit.SECONDS.toMillis(9);
    /**
     * A plain -1, negative where the neighbouring timing values are positive millisecond counts.
     */
    long FIRST_TIME_RECEIVED = -1;
    /**
     * 30 seconds, or 30000 milliseconds.
     */
    long RECENTLY_RECIEVED_TIME = TimeUnit.SECONDS.toMillis(30);
    /**
     * 1000 milliseconds divided by 2 in long arithmetic gives exactly 500 milliseconds.
     */
    long DESTROY_DELAY_NO_BACKGROUND = TimeUnit.SECONDS.toMillis(1) / 2;
    /**
     * 3 seconds, or 3000 milliseconds; SIGNAL_REACTIVATION_TIMEOUT below holds the same value.
     */
    long SIGNAL_HEARD_REPORT_CODE_TIMEOUT = TimeUnit.SECONDS.toMillis(3);
    long SIGNAL_REACTIVATION_TIMEOUT = TimeUnit.SECONDS.toMillis(3);
    /**
     * A plain 10 with no TimeUnit conversion, unlike the timing values above it.
     */
    long BLUETOOTH_CODE_HEARD_RSSI_EQUAlITY_THRESHOLD = 10;

}
