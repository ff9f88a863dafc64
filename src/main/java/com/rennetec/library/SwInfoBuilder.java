/*
 * Produces a JavaScript statement assigning SWInfo an object literal with credentials, app
 * settings, device state, the last known location and the active proximities. Each build method
 * returns one quoted key and its value followed by a comma. buildScript joins these in a fixed
 * order between braces. The services and the last location are captured once in the constructor,
 * so every fragment reflects that moment.
 */
package com.rennetec.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Base64;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SwInfoBuilder {
    private final BluetoothChecker bluetooth;
    private final LocationManager locationManager;
    private final DeviceStatus deviceStatus;
    private final Location lastLocation;
    private Context context;

    public SwInfoBuilder(Context context) {
        this.context = context;

        this.bluetooth =  new BluetoothChecker();
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.deviceStatus =  new DeviceStatus(context, (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // May be null; buildScript then leaves out the location key entirely.
        this.lastLocation = new LocationHelper2(context).getLastLocation();
    }

    private String buildProximitiesJson() {
        JSONObject proximities = new JSONObject();
        try {
            // Keys g, b and w are added only for non-empty id lists, so with nothing active the
            // fragment is "proximities": {}, and a JSONException yields the same empty object.
            if (FenceList.getInstance(context).getActiveFenceIds().length()>0) {
                proximities.put("g", FenceList.getInstance(context).getActiveFenceIds());
            }
            if (BeaconList.getInstance(context).getActiveBeaconIds().length()>0) {
                proximities.put("b", BeaconList.getInstance(context).getActiveBeaconIds());
            }
            if (WifiNetworkList.getInstance(context).getVisibleNetworkIds().length()>0) {
                proximities.put("w", WifiNetworkList.getInstance(context).getVisibleNetworkIds());
            }
        }
        catch (JSONException ex) {
            return String.format(Locale.US, "\"proximities\": {},");
        }
        return  String.format(Locale.US, "\"proximities\": %s,", proximities.toString());
    }

    /**
     * Latitude and longitude are always written, the rest only when the Location has them, e.g.
     * {"latitude": 1.5, "longitude": 2.5, "accuracy": 10.0}.
     */
    private String buildLocationJson() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"latitude\": ");
        builder.append(this.lastLocation.getLatitude());
        builder.append(", \"longitude\": ");
        builder.append(this.lastLocation.getLongitude());

        if (this.lastLocation.hasAccuracy()) {
            builder.append(", \"accuracy\": ");
            builder.append(this.lastLocation.getAccuracy());
        }

        if (this.lastLocation.hasBearing()) {
            builder.append(", \"bearing\": ");
            builder.append(this.lastLocation.getBearing());
        }

        if (this.lastLocation.hasSpeed()) {
            builder.append(", \"velocity\": ");
            builder.append(this.lastLocation.getSpeed());
        }

        if (this.lastLocation.hasAltitude()) {
            builder.append(", \"altitude\": ");
            builder.append(this.lastLocation.getAltitude());
        }

        builder.append("}");

        return String.format(Locale.US, "\"location\": %s,", builder);
    }

    private String buildBatteryJson() {
        return String.format(Locale.US, "\"batteryLevel\": %s,",deviceStatus.getBatteryLevel());
    }

    private String buildChargingJson() {
        // isCharging returns a string; only 1 maps to true.
        return String.format("\"charging\": %s,", deviceStatus.isCharging().equals("1")? "true":"false");
    }

    private String buildGpsJson() {
        return String.format(Locale.US, "\"gpsEnabled\": %s,",locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)? "true":"false");
    }

    private String buildWifiJson() {
        // State 2 sets wifiConnected, state 1 sets wwanConnected, any other value leaves both
        // false.
        String networkState = deviceStatus.getNetworkState();
        return String.format(Locale.US, "\"wifiConnected\": %s," + "\"wwanConnected\": %s,",
                networkState.equals("2")? "true":"false",
                networkState.equals("1")? "true":"false");
    }

    private String buildBluetoothJson() {
        boolean btEnabled = bluetooth.isBluetoothEnabled();
        return String.format(Locale.US, "\"btEnabled\": %s,", btEnabled? "true":"false");
    }

    private String buildSdkVersionJson() {
        // Quoted as a string, unlike batteryLevel, which is inserted unquoted.
        return String.format(Locale.US, "\"sdkVersion\": \"%s\",",deviceStatus.getSdkVersion());
    }
    private String buildPlatformJson() {
        return "\"platformType\": \"Android\",";
    }

    private String buildAdIdJson() {
        return String.format(Locale.US, "\"adId\": \"%s\",", ProximitySettings.advertiserId);
    }

    private String buildDebugJson() {
        return String.format(Locale.US, "\"debug\": %s,",ProximitySettings.debugLogging ? "true":"false");
    }

    private String buildApiHostJson() {
        return String.format(Locale.US, "\"apiHost\": \"%s\",", ProximitySettings.apiHost);
    }

    private String buildDeviceIdJson() {
        String deviceId = InstallId.getInstallId(context);
        return String.format(Locale.US, "\"deviceId\": \"%s\",",deviceId);
    }

    private String buildAppIdJson() {
        return String.format(Locale.US, "\"appId\": \"%s\",",ProximitySettings.applicationId);
    }

    private String buildBasicAuthJson() {
        // clientId and clientSecret joined by a colon and Base64 encoded with NO_WRAP, so the
        // value has no line breaks.
        String userpass = ProximitySettings.clientId + ":" + ProximitySettings.clientSecret;
        String basicAuth = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
        return String.format(Locale.US, "\"basicAuth\": \"%s\",",basicAuth);
    }

    /**
     * Every fragment, proximities included, ends with a comma, so the result closes with ,} which
     * JavaScript object literals accept.
     */
    public String buildScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("var SWInfo = {");
        sb.append(buildBasicAuthJson());
        sb.append(buildAppIdJson());
        sb.append(buildDeviceIdJson());
        sb.append(buildApiHostJson());
        sb.append(buildDebugJson());
        sb.append(buildAdIdJson());
        sb.append(buildPlatformJson());
        sb.append(buildSdkVersionJson());
        sb.append(buildBluetoothJson());
        sb.append(buildWifiJson());
        sb.append(buildGpsJson());
        sb.append(buildChargingJson());
        sb.append(buildBatteryJson());
        sb.append((this.lastLocation != null ? buildLocationJson() : ""));
        sb.append(buildProximitiesJson());
        sb.append("}");
        return sb.toString();
    }
}
