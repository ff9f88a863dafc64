package com.rennetec.library;

import android.content.Context;
import android.content.SharedPreferences;

// Credentials and settings handed in at run time (ProximityActivity's configuration intent), kept across starts.
// An unset string is null and an unset number -1: the ProximityConfiguration class value is used instead.
public class SwCredentials {
    private static final String PREFS = "proximity_credentials";
    private static SwCredentials instance;
    private String apiKey;
    private String apiSecret;
    private String applicationId;
    private String httpsServer;
    private String apiServer;
    private String authScope;
    private String nfcDomain;
    private String webActionBaseUrl;
    private String proximityUri;
    private long wifiUpdateTime = -1;
    private long wifiTtl = -1;
    private long geofenceUpdateTime = -1;
    private long beaconTtl = -1;
    private long fenceTtl = -1;
    private long tagTtl = -1;

    public static synchronized SwCredentials getInstance(Context context) {
        if (instance == null) {
            instance = load(context);
        }
        return instance;
    }

    public static synchronized SwCredentials load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SwCredentials credentials = new SwCredentials();
        credentials.apiKey = prefs.getString("ApiKey", null);
        credentials.apiSecret = prefs.getString("ApiSecret", null);
        credentials.applicationId = prefs.getString("ApplicationId", null);
        credentials.httpsServer = prefs.getString("HttpsServer", null);
        credentials.apiServer = prefs.getString("ApiServer", null);
        credentials.authScope = prefs.getString("AuthScope", null);
        credentials.nfcDomain = prefs.getString("NfcDomain", null);
        credentials.webActionBaseUrl = prefs.getString("WebActionBaseUrl", null);
        credentials.proximityUri = prefs.getString("ProximityUri", null);
        credentials.wifiUpdateTime = prefs.getLong("WifiUpdateTime", -1);
        credentials.wifiTtl = prefs.getLong("WifiTtl", -1);
        credentials.geofenceUpdateTime = prefs.getLong("GeofenceUpdateTime", -1);
        credentials.beaconTtl = prefs.getLong("BeaconTtl", -1);
        credentials.fenceTtl = prefs.getLong("FenceTtl", -1);
        credentials.tagTtl = prefs.getLong("TagTtl", -1);
        instance = credentials;
        return credentials;
    }

    public void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("ApiKey", apiKey)
                .putString("ApiSecret", apiSecret)
                .putString("ApplicationId", applicationId)
                .putString("HttpsServer", httpsServer)
                .putString("ApiServer", apiServer)
                .putString("AuthScope", authScope)
                .putString("NfcDomain", nfcDomain)
                .putString("WebActionBaseUrl", webActionBaseUrl)
                .putString("ProximityUri", proximityUri)
                .putLong("WifiUpdateTime", wifiUpdateTime)
                .putLong("WifiTtl", wifiTtl)
                .putLong("GeofenceUpdateTime", geofenceUpdateTime)
                .putLong("BeaconTtl", beaconTtl)
                .putLong("FenceTtl", fenceTtl)
                .putLong("TagTtl", tagTtl)
                .apply();
    }

    public String getApiKey() { return apiKey; }

    public void setApiKey(String value) { apiKey = value; }

    public String getApiSecret() { return apiSecret; }

    public void setApiSecret(String value) { apiSecret = value; }

    public String getApplicationId() { return applicationId; }

    public void setApplicationId(String value) { applicationId = value; }

    public String getHttpsServer() { return httpsServer; }

    public void setHttpsServer(String value) { httpsServer = value; }

    public String getApiServer() { return apiServer; }

    public void setApiServer(String value) { apiServer = value; }

    public String getAuthScope() { return authScope; }

    public void setAuthScope(String value) { authScope = value; }

    public String getNfcDomain() { return nfcDomain; }

    public void setNfcDomain(String value) { nfcDomain = value; }

    public String getWebActionBaseUrl() { return webActionBaseUrl; }

    public void setWebActionBaseUrl(String value) { webActionBaseUrl = value; }

    public String getProximityUri() { return proximityUri; }

    public void setProximityUri(String value) { proximityUri = value; }

    public Long getWifiUpdateTime() { return wifiUpdateTime; }

    public void setWifiUpdateTime(long value) { wifiUpdateTime = value; }

    public Long getWifiTtl() { return wifiTtl; }

    public void setWifiTtl(long value) { wifiTtl = value; }

    public Long getGeofenceUpdateTime() { return geofenceUpdateTime; }

    public void setGeofenceUpdateTime(long value) { geofenceUpdateTime = value; }

    public Long getBeaconTtl() { return beaconTtl; }

    public void setBeaconTtl(long value) { beaconTtl = value; }

    public Long getFenceTtl() { return fenceTtl; }

    public void setFenceTtl(long value) { fenceTtl = value; }

    public Long getTagTtl() { return tagTtl; }

    public void setTagTtl(long value) { tagTtl = value; }
}
