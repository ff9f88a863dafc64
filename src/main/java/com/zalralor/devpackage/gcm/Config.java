package com.zalralor.devpackage.gcm;

/**
 * Push messaging settings and message extra keys.
 */
public final class Config {

    // Sender id of the push messaging project
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Keys read from the push data map and copied into the launch intent's extras.
     */
    public static final String C2DM_MESSAGE_EXTRA = "message";
    public static final String C2DM_TITLE_EXTRA = "title";
    public static final String C2DM_ACTION_EXTRA = "action";
    public static final String C2DM_QUEUE_ID = "queue_id";
}
