package com.rennetec.library;

import java.util.HashSet;

/**
 * Fused Location Keys.
 *
 * This class creates a set of configuration keys that hold the fused location settings.
 *
 */
class FusedLocationKeys extends HashSet {

    /**
     * The set holds plain key names, so membership checks are exact and case-sensitive. One group
     * covers ranging and one covers non-ranging location requests.
     */
    final ConfigurationHandler owner;

    /**
     * Constructor
     * @param owner owner
     */
    FusedLocationKeys(ConfigurationHandler owner) {
        super();
        this.owner = owner;
        // location settings
        this.add("FUSED_LOCATION_INTERVAL_MS");
        this.add("FUSED_LOCATION_FASTEST_INTERVAL_MS");
        this.add("FUSED_LOCATION_PRIORITY_STRING");
        this.add("FUSED_NON_RANGING_LOCATION_INTERVAL_MS");
        this.add("FUSED_NON_RANGING_LOCATION_FASTEST_INTERVAL_MS");
        this.add("FUSED_NON_RANGING_LOCATION_PRIORITY_STRING");
    }
}
