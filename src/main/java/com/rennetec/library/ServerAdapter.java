/*
 * Talks to the manager server over HTTPS, turns its JSON replies into the SDK's model objects, and
 * builds tracking records for a queue. The discovery calls (beaconDiscovery, fenceDiscovery,
 * tagDiscovery, wifiNetworkDiscovery) share one path: build a form map with the last known
 * location, open an authenticated POST, write the form, check the response code, read the JSON,
 * and fill the passed object key by key, with nested event arrays going through addEventsFromJson.
 * The list calls (getApplications, getWifiNetworks, getGeofences) send authenticated GETs and
 * return new objects, or null on failure. Tracking methods start from getBaseTrackingRecord, add a
 * track_type and their own fields, and hand the record to sendRecord, while postTrackingRecords
 * uploads a batch. Most failures are logged and sent out as local broadcasts rather than thrown.
 */
package com.rennetec.library;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  ServerAdapter is an abstraction layer.  All methods
 *  of retrieving data from the Proximity server or sending data to
 *  the Proximity server.
 */
public class ServerAdapter {


    // Instance vars set by constructor
    private String deviceId;
    /**
     * Used to look up the list, queue and attribute singletons, the app version and package name,
     * the location helper and the LocalBroadcastManager, so it must stay valid for the adapter's
     * whole life.
     */
    private Context context;
    /**
     * Held as the ProximitySettings singleton; among the methods here only getGeofences reads it,
     * for the number of fences to request.
     */
    protected ProximitySettings config;
    private static String advertisingId = "";

    /**
     * Public constructor.  Application context is passed in.
     * @param c the application context
     */
    public ServerAdapter (Context c) {
        context = c;
        // The install id is read once here and reused as device_id or deviceid in every request
        // and tracking record, so a later change to the stored id is not seen by this instance.
        deviceId = InstallId.getInstallId(context);
        config = ProximitySettings.getInstance();
    }

    /**
     * Get the device's Advertising ID.  Used to identify devices for Ads.
     * @param c Application context
     * @return the device's Ad id, or empty string
     */
    private String getAdvertisingId (Context c) {

        // No id yet
        if ( ProximitySettings.advertiserId == null || ProximitySettings.advertiserId.length() < 1 ) {
            // A null id becomes "" before the lookup, so if the lookup fails the cached value
            // stays empty and the length check sends the next call back to Google Play services to
            // try again.
            ProximitySettings.advertiserId = "";
            // Try getting using google services
            try {
                // getAdvertisingIdInfo blocks on Google Play services and must be called off the
                // main thread, so getBaseTrackingRecord and every tracking method that calls it
                // share that precondition.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c);
                if (adInfo != null) {
                    // The stored value is whatever getId returns; getBaseTrackingRecord still
                    // checks for null before adding ad_id.
                    ProximitySettings.advertiserId = adInfo.getId();
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                if (ProximitySettings.debugLogging)
                    Logger.logError(c, "ProximitySDK", "Unable to get advertiser id " + e.getMessage());
            }
        }

        // The id lives in a static field of ProximitySettings, so once one lookup succeeds every
        // ServerAdapter instance returns it without asking Google Play services again.
        return ProximitySettings.advertiserId;
    }


    /**
     * @param locationManager LocationManager instance
     * @return GPS status string
     */
    private String gpsStatus (LocationManager locationManager) {
        // Reports "1" when the GPS provider is enabled and "0" otherwise; it says nothing about
        // whether a fix is available.
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) ? "1" : "0";
    }


    /**
     * Maps the mobile data state to a code: "2" connected or connecting, "1" disconnected or
     * disconnecting, "0" unknown, absent or on an API level below 18.
     */
    @SuppressWarnings("deprecation")
    private String wideAreaStatus(ConnectivityManager manager) {
        NetworkInfo networkInfo;
        // API levels 18 to 20 can ask for the mobile NetworkInfo by type directly; from Lollipop
        // on the code walks every Network through findMobileNetworkInfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkInfo = findMobileNetworkInfo(manager);
        } else {
            // Below API 18 no lookup is made and the status is reported as unknown.
            return "0";
        }

        // Mobile Data Connected?
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only the mobile type is rated; a non-null info of another type falls through to "0".
            // For example a CONNECTING mobile network gives "2" and a SUSPENDED one gives "0".
            if (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                    networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                return "2"; // Connected or connecting
            } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED ||
                    networkInfo.getState() == NetworkInfo.State.DISCONNECTING) {
                return "1";  // Disconnected or disconnecting
            } else {
                return "0"; // Don't know
            }
        }

        // Not connected
        return "0";
    }

    /**
     * @param wifiManager    WifiManager instance
     * @param connectivityManager ConnectivityManager instance
     * @return wifi status string
     */
    private String wifiStatus (WifiManager wifiManager, ConnectivityManager connectivityManager) {
        // Codes: "0" when the wifi radio is off, "2" when the active network is wifi and connected
        // or connecting, and "1" when the radio is on but wifi is not the active network.
        if (!wifiManager.isWifiEnabled()) {
            return "0";
        } else if (isWifiConnected(connectivityManager)) {
            return "2";
        }
        return "1";
    }

    /**
     * Create a standard GET request for HTTPS
     * @param urlString the url to use
     * @return the standard get request
     * @throws IOException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    private HttpsURLConnection openAuthenticatedGet(ConnectableUrl urlString) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Builds a GET with a TLS socket factory, the hostname verifier from getHostnameVerifier
        // and a Basic Authorization header of clientId:clientSecret in Base64 with NO_WRAP, so no
        // line break ends up inside the header. No request is sent until the caller reads the
        // response code, and the caller must disconnect.
        HttpsURLConnection urlConnection = (HttpsURLConnection)urlString.openConnection();
        if(ProximitySettings.debugLogging && ProximitySettings.sampleCount >= 2) {
            // The URL is printed only when debug logging is on and sampleCount is at least 2, the
            // same gate used by createRequest and the other connection builders.
            Log.d("ProximitySDK", "HttpGet: " + urlString.getUrlString());
        }
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
        // Both timeouts are in milliseconds, so a stalled connect or read fails after ten seconds
        // and lands in the caller's catch block.
        urlConnection.setConnectTimeout (10000);
        urlConnection.setReadTimeout (10000);

        // Set the SSL context
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null for all three arguments makes the context use the platform's default key
        // managers, trust store and random source.
        sslContext.init(null, null, null); // null for key, trustManager, and SecureRandom (default)
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        // Set the host name verifier (used to check host name against certificate for man in middle attacks).
        urlConnection.setHostnameVerifier(getHostnameVerifier());

        // Set basic authorization
        urlConnection.setRequestProperty ("Authorization", "Basic " + Base64.encodeToString(
                (ProximitySettings.clientId + ":" + ProximitySettings.clientSecret).getBytes(),
                Base64.NO_WRAP));

        return urlConnection;
    }

    /**
     * Write form text to the HttpsURLConnection
     * @param urlConnection the connection to write to
     * @param params the values to place in  the form
     * @throws IOException
     */
    private void writeFormBody(HttpsURLConnection urlConnection, HashMap params) throws IOException {
        // The body is written as UTF-8 and both streams are closed before the caller asks for the
        // response code; encodeParams empties the passed map, so the map cannot be reused for a
        // second request.
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(encodeParams(params));
        writer.flush();
        writer.close();
        os.close();
    }
    /**
     * Convert a map of values to key-value pairs in UTF-8 format.  Used for form submission
     * @param params the values for the form
     * @return pairs in UTF-8 format
     * @throws UnsupportedEncodingException
     */
    protected String encodeParams (HashMap params) throws UnsupportedEncodingException {
        // Joins entries as key=value pairs separated by "&", each side URL-encoded as UTF-8, in
        // the map's iteration order. For example {lat: "1.5", name: "a b"} gives
        // "lat=1.5&name=a+b" or the reverse order.
        boolean first = true;
        StringBuilder result = new StringBuilder();
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            if(first) {
                first = false;
            } else {
                // The separator is added before the key is checked, so an entry with a null or
                // empty key adds only "&" and no pair.
                result.append("&");
            }

            if(pair.getKey() != null  && pair.getKey().toString().length() > 0) {
                result.append(URLEncoder.encode(pair.getKey().toString(), "UTF-8"));
                result.append("=");
                // A null value still writes "key=" with nothing after it.
                if(pair.getValue() != null) {
                    result.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
                }
            }

            // Removal goes through the iterator, the only way to change the map during iteration
            // without a ConcurrentModificationException.
            it.remove(); // the map is emptied as its entries are encoded
        }
        return result.toString();
    }

    /**
     * Connect to the server and retrieve a new action.  Used for QR and NFC events.
     * @param item_params the url of the action request
     * @return a new action, or null
     */
    public Action getNewAction(String item_params) {
        // Fetches an action from a full URL passed by the caller and returns null on any failure,
        // after logging; exceptions are also broadcast as communication errors.
        HttpsURLConnection urlConnection = null;
        Action newAction = null;
        try {

            // openPlainGet sets no Authorization header, unlike the other requests here, so the
            // URL alone must be enough for the server.
            urlConnection = openPlainGet(createRequest(item_params));
            int responseCode = urlConnection.getResponseCode();
            // Any code from 200 through 499 is treated as readable here, a wider range than the
            // 2xx-only check the other calls use.
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_INTERNAL_ERROR) {

                JSONObject ep1 = readJsonResponse(urlConnection.getInputStream());
                if (ep1.has("action")) {
                    JSONObject jobjAction = ep1.getJSONObject("action");
                    if (jobjAction.has("type")) {
                        // The action is created once the type is present, so a reply with a type
                        // but no values array still yields an action with no name-value pairs.
                        newAction = new Action(jobjAction.getInt("type"));
                        // Parse name-value pairs
                        if (jobjAction.has("values")) {
                            // The values element is re-parsed from its text, which gives a fresh
                            // JSONArray; a non-array value throws and the catch returns null.
                            JSONArray actionValues = new JSONArray(jobjAction.get("values").toString());
                            int numActions = actionValues.length();
                            for (int i = 0; i < numActions; i++) {
                                JSONObject jobjActionValue = actionValues.getJSONObject(i);
                                // Entries missing either name or value are skipped without an
                                // error.
                                if (jobjActionValue.has("name") && jobjActionValue.has("value")) {
                                    newAction.addNameValue(jobjActionValue.getString("name"), jobjActionValue.getString("value"));
                                }
                            }
                        }
                    } else {
                        Log.e("ProximitySDK", "getNewAction response has no type element");
                    }
                } else {
                    Log.e("ProximitySDK", "getNewAction response has no action element");
                }
            } else {
                Log.e("ProximitySDK", "getNewAction responseCode = " + responseCode);
            }
        } catch (Exception e) {
            Log.e("ProximitySDK", "getNewAction error = " + e.getMessage());
            broadcastError(e);
            // Clears any partly filled action so that a failure mid-parse never returns a
            // half-built result.
            newAction = null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return newAction;
    }

    /**
     * Discover a beacon.  Asks the server whether the beacon is known.  If yes, will fill in
     * extra data like name and events.
     *
     * @param beacon the beacon to use
     * @return the same beacon, filled out with the values the server returned
     */
    public Beacon beaconDiscovery(Beacon beacon) {
        // Asks the server about a scanned beacon and copies the reply onto the same object, which
        // is always returned; the distance level ends at 1 only when the reply holds a beacon id,
        // and 0 for any other readable reply.
        HttpsURLConnection connection = null;
        try {
            // Build the URL Parameters

            ConnectableUrl urlString = createRequest(ProximitySettings.managerUrl + "server/manager/index.php?route=api/v2/beacon_discovery");
            // A missing location is allowed: the location keys are then simply left out of the
            // form.
            Location location = getLastLocation();

            HashMap params = new HashMap();
            if (location != null) {
                // Numbers are boxed and turned to strings because the form map only carries text;
                // bearing, speed and altitude are added only when the Location reports it has
                // them.
                params.put("longitude", ((Double)location.getLongitude()).toString());
                params.put("latitude", ((Double)location.getLatitude()).toString());
                params.put("accuracy", ((Float)location.getAccuracy()).toString());
                if(location.hasBearing())
                    params.put("bearing", ((Float)location.getBearing()).toString());
                if(location.hasSpeed())
                    params.put("velocity", ((Float)location.getSpeed()).toString());
                if(location.hasAltitude())
                    params.put("altitude", ((Double)location.getAltitude()).toString());
            }
            String locale = Locale.getDefault().toString();
            // A null beacon name is sent as "" so the form always has a name key.
            String beaconName = (beacon.getName() != null) ? beacon.getName() : "";
            params.put("uuid", beacon.getUuid());
            params.put("major", String.valueOf(beacon.getMajor()));
            params.put("minor", String.valueOf(beacon.getMinor()));
            params.put("name", beaconName);
            params.put("device_id", deviceId);
            // discovered carries the beacon's enter time as a plain number string, for example
            // "1700000000000" if that is the stored value.
            params.put("discovered", String.valueOf(beacon.getEnterTime()));
            params.put("rssi_1m", String.valueOf(beacon.getRssi_1m()));
            params.put("locale", locale);
            params.put("app_id", ProximitySettings.applicationId);
            params.put("package_name", ProximitySettings.packageName);

            // Order matters: the connection is opened and configured first, then the body is
            // written, and only getResponseCode sends the request and waits for the reply.
            connection = openAuthenticatedPost(urlString);

            writeFormBody(connection, params);
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());
                // Set before the status is read, so a reply without a status element, or with a
                // status not handled below, leaves the level at 0.
                beacon.setDistanceLevel(0);  // Default
                if(ep1.has("status")) {
                    int status = ep1.getInt("status");
                    switch (status) {
                        case 200: // OK
                            if(ep1.has("beacon")) {
                                JSONObject jsonBeacon = ep1.getJSONObject("beacon");
                                // Get the properties
                                for (Iterator it1 = jsonBeacon.keys(); it1.hasNext(); ) {
                                    String key = (String) it1.next();
                                    switch (key) {
                                        case "id":
                                            beacon.setId(jsonBeacon.getInt("id"));
                                            // Only an id in the reply raises the level to 1, which
                                            // marks the beacon as known to the server.
                                            beacon.setDistanceLevel(1);
                                            break;
                                        case "name":
                                            beacon.setServerName(jsonBeacon.getString("name"));
                                            break;
                                        case "beacon_name":
                                            // beacon_name is skipped so it does not reach the
                                            // extra properties through the default branch.
                                            break; // do nothing
                                        case "dwell":
                                            beacon.setDwellTime(jsonBeacon.getInt("dwell"));
                                            break;
                                        case "hover":
                                            int hoverTime = jsonBeacon.getInt("hover");
                                            // Zero or negative hover values leave the previous
                                            // hover time in place; positive ones are scaled by
                                            // 1000, so 5 becomes 5000.
                                            if(hoverTime > 0)
                                                beacon.setHoverTime((hoverTime * 1000));
                                            break;
                                        case "rssi_1m":
                                            beacon.setRssiAt1m(jsonBeacon.getInt("rssi_1m"));
                                            break;
                                        case "timezone":
                                            beacon.setTimezone(jsonBeacon.getString("timezone"));
                                            break;
                                        case "latitude":
                                            beacon.setLatitude(jsonBeacon.getDouble("latitude"));
                                            break;
                                        case "longitude":
                                            beacon.setLongitude(jsonBeacon.getDouble("longitude"));
                                            break;
                                        case "uuid":
                                            // uuid, major and minor are only compared with the
                                            // local values and logged on mismatch; the beacon's
                                            // own identity is never overwritten from the reply.
                                            if (!jsonBeacon.getString("uuid").equals(beacon.getUuid()) && ProximitySettings.debugLogging)
                                                Log.i("ProximitySDK", " uuids do not match for beacon " + beacon.getId());
                                            break;
                                        case "major":
                                            if (jsonBeacon.getInt("major") != beacon.getMajor() && ProximitySettings.debugLogging)
                                                Log.i("ProximitySDK", " major numbers do not match for beacon " + beacon.getId());
                                            break;
                                        case "minor":
                                            if (jsonBeacon.getInt("minor") != beacon.getMinor() && ProximitySettings.debugLogging)
                                                Log.i("ProximitySDK", " minor numbers do not match for beacon " + beacon.getId());
                                            break;
                                        case "enter_events":
                                            JSONArray beaconEnterEvents = new JSONArray(jsonBeacon.get("enter_events").toString());
                                            // Each event array replaces the beacon's events of
                                            // that type through addEventsFromJson, which resets
                                            // the visit for that type first.
                                            addEventsFromJson(beaconEnterEvents, beacon, EventType.ENTER_EVENT);
                                            break;
                                        case "hover_events":
                                            JSONArray beaconHoverEvents = new JSONArray(jsonBeacon.get("hover_events").toString());
                                            addEventsFromJson(beaconHoverEvents, beacon, EventType.HOVER_EVENT);
                                            break;
                                        case "dwell_events":
                                            JSONArray beaconDwellEvents = new JSONArray(jsonBeacon.get("dwell_events").toString());
                                            addEventsFromJson(beaconDwellEvents, beacon, EventType.DWELL_EVENT);
                                            break;
                                        case "exit_events":
                                            JSONArray beaconExitEvents = new JSONArray(jsonBeacon.get("exit_events").toString());
                                            addEventsFromJson(beaconExitEvents, beacon, EventType.EXIT_EVENT);
                                            break;
                                        default:
                                            // Any key not listed above is stored as an extra
                                            // property using its string form.
                                            beacon.addExtraProperty(key, jsonBeacon.getString(key));
                                            break;
                                    }

                                }
                            } else { // no beacon element
                                // A 200 status with no beacon element counts as unknown to the
                                // server.
                                beacon.setDistanceLevel(0);
                            }
                            break;
                        case 204: // NO_CONTENT:
                        case 400: // BAD_REQUEST;
                        case 401: // UNAUTHORIZED:
                            // 204, 400 and 401 all mark the beacon unknown; other status values
                            // fall to the default and keep the 0 set earlier.
                            beacon.setDistanceLevel(0);
                            break;
                        default:
                            break;
                    }
                }

            } else {
                // Reached for a non-2xx response; the beacon is still returned with its earlier
                // values and an unchanged distance level.
                Log.e("ProximitySDK", "beaconDiscovery reponseEntity is null");
            }
        } catch (Exception e) {
            Log.e("ProximitySDK", "beaconDiscovery error = " + e.getMessage());
            broadcastError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs on every path, including errors, so a beacon returned here is never left marked as
        // ignored.
        beacon.setIgnored(false);
        return beacon;
    }

    /**
     * Fetches a fence's events by id and fills the passed fence; unlike the beacon and wifi calls
     * it returns null for a bad HTTP code, a missing or non-200 status, or any exception.
     */
    public Fence fenceDiscovery(Fence fence) {
        HttpsURLConnection connection = null;
        try {
            // Build the URL Parameters

            ConnectableUrl urlString = createRequest(ProximitySettings.managerUrl +
                    "server/manager/index.php?route=api/v2/geofence_discovery");
            Location location = getLastLocation();

            HashMap params = new HashMap();
            if (location != null) {
                params.put("longitude", ((Double)location.getLongitude()).toString());
                params.put("latitude", ((Double)location.getLatitude()).toString());
                params.put("accuracy", ((Float)location.getAccuracy()).toString());
                if(location.hasBearing())
                    params.put("bearing", ((Float)location.getBearing()).toString());
                if(location.hasSpeed())
                    params.put("velocity", ((Float)location.getSpeed()).toString());
                if(location.hasAltitude())
                    params.put("altitude", ((Double)location.getAltitude()).toString());
            }
            String locale = Locale.getDefault().toString();
            // The fence is looked up by id alone; name and position are not sent.
            params.put("id", String.valueOf(fence.getId()));
            params.put("device_id", deviceId);
            params.put("locale", locale);
            params.put("app_id", ProximitySettings.applicationId);
            params.put("package_name", ProximitySettings.packageName);

            connection = openAuthenticatedPost(urlString);

            writeFormBody(connection, params);
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());
                if(ep1.has("status")) {
                    int status = ep1.getInt("status");
                    switch (status) {
                        case 200: // OK
                            if(ep1.has("fence")) {
                                JSONObject jsonFence = ep1.getJSONObject("fence");
                                // Get the properties
                                for (Iterator it1 = jsonFence.keys(); it1.hasNext(); ) {
                                    String key = (String) it1.next();
                                    switch (key) {
                                        // These keys are read by getGeofences when the list is
                                        // built, so here they are passed over to keep them out of
                                        // the generic property map.
                                        case "id":
                                            break; // ignored
                                        case "name":
                                            break; // ignored
                                        case "dwell":
                                            break;
                                        case "radius":
                                            break;
                                        case "latitude":
                                            break;
                                        case "longitude":
                                            break;
                                        case "enter_events":
                                            JSONArray fenceEnterEvents = new JSONArray(jsonFence.get("enter_events").toString());
                                            addEventsFromJson(fenceEnterEvents, fence, EventType.ENTER_EVENT);
                                            break;
                                        case "dwell_events":
                                            JSONArray fenceDwellEvents = new JSONArray(jsonFence.get("dwell_events").toString());
                                            addEventsFromJson(fenceDwellEvents, fence, EventType.DWELL_EVENT);
                                            break;
                                        case "exit_events":
                                            JSONArray geofenceExitEvents = new JSONArray(jsonFence.get("exit_events").toString());
                                            addEventsFromJson(geofenceExitEvents, fence, EventType.EXIT_EVENT);
                                            break;
                                        default:
                                            // Unlisted keys become fence properties in string
                                            // form.
                                            fence.addProperty(key, jsonFence.getString(key));
                                            break;
                                    }

                                }
                            }
                            // A 200 status without a fence element returns the fence unchanged
                            // rather than null.
                            break;
                        default:
                            Logger.logError(context, "ProximitySDK", "fenceDiscovery error: bad status "+status);
                            // Any status other than 200, including 204, is logged and turns the
                            // result into null.
                            fence = null;
                            break;
                    }
                } else {
                    Logger.logError(context, "ProximitySDK", "fenceDiscovery error: no status element");
                    fence = null;
                }

            } else {
                Logger.logError(context, "ProximitySDK", "fenceDiscovery error: responseCode = " + responseCode);
                fence = null;
            }
        } catch (Exception e) {
            Logger.logError(context, "ProximitySDK", "fenceDiscovery error = " + e.getMessage());
            broadcastError(e);
            fence = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return fence;
    }

    /**
     * Resolves a scanned tag code through the server and fills the passed tag; the tag is returned
     * even on failure, with whatever fields were set before the error.
     */
    public ServerTag tagDiscovery (ServerTag tag) {
        // The request is built before the try block, so an exception from createRequest or the
        // location lookup reaches the caller instead of being logged and broadcast.
        String code = tag.getUnique_chars();
        // Build the URL Parameters

        ConnectableUrl urlString = createRequest(ProximitySettings.managerUrl + "server/manager/index.php?route=api/v2/tag_discovery");
        Location location = getLastLocation();

        HashMap params = new HashMap();
        if (location != null) {
            params.put("longitude", ((Double)location.getLongitude()).toString());
            params.put("latitude", ((Double)location.getLatitude()).toString());
            params.put("accuracy", ((Float)location.getAccuracy()).toString());
            if(location.hasBearing())
                params.put("bearing", ((Float)location.getBearing()).toString());
            if(location.hasSpeed())
                params.put("velocity", ((Float)location.getSpeed()).toString());
            if(location.hasAltitude())
                params.put("altitude", ((Double)location.getAltitude()).toString());
        }
        String locale = Locale.getDefault().toString();
        // The type is sent as a fixed "1" for every tag request.
        params.put("type", "1");
        params.put("code", code);
        params.put("locale", locale);
        params.put("deviceid", deviceId);
        params.put("app_id", ProximitySettings.applicationId);
        params.put("package_name", ProximitySettings.packageName);

        HttpsURLConnection connection = null;

        try {
            connection = openAuthenticatedPost(urlString);
            writeFormBody(connection, params);
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());
                if(ep1.has("status")) {
                    int status = ep1.getInt("status");
                    switch (status) {
                        case 200: // OK
                            if(ep1.has("tag")) {
                                JSONObject jsonTag = ep1.getJSONObject("tag");
                                // Get the properties
                                for (Iterator it1 = jsonTag.keys(); it1.hasNext(); ) {
                                    String key = (String) it1.next();
                                    switch (key) {
                                        case "id":
                                            tag.setId(jsonTag.getInt("id"));
                                            break;
                                        case "action":
                                            // The singular action key sets the tag's type, while
                                            // the actions array below adds TagData entries.
                                            tag.setType(jsonTag.getInt("action"));
                                            break;
                                        case "actions":
                                            JSONArray actionsArray = new JSONArray(jsonTag.get("actions").toString());
                                            int i = actionsArray.length();
                                            for (int j = 0; j < i; j++) {
                                                JSONObject jobjActionValue = actionsArray.getJSONObject(j);
                                                // An actions entry is kept only when it has action,
                                                // name and value together; partial entries are
                                                // dropped silently.
                                                if (jobjActionValue.has("action") && jobjActionValue.has("name") && jobjActionValue.has("value") ) {
                                                    tag.addAction(new TagData(
                                                            jobjActionValue.getInt("action"),
                                                            jobjActionValue.getString("name"),
                                                            jobjActionValue.getString("value"))
                                                    );
                                                }
                                            }
                                            break;
                                        case "code":
                                            // code is not copied back, so the locally scanned code
                                            // stays as it was.
                                            break; // do not set
                                        case "enter_events":
                                            JSONArray tagEnterEvents = new JSONArray(jsonTag.get("enter_events").toString());
                                            addEventsFromJson(tagEnterEvents, tag, EventType.ENTER_EVENT);
                                            break;
                                        default:
                                            tag.addProperty(key, jsonTag.getString(key));
                                            break;
                                    }

                                }
                            }
                            break;
                        case 204: // NO CONTENT:
                            // A 204 status is broadcast with the scanned code as the no_content
                            // extra, letting listeners tell an unknown tag from a transport error.
                            reportNoContent(code);
                            break;
                        default:
                            break;
                    }
                }

            } else {
                Log.e("ProximitySDK", "tagDiscovery responseCode = " + responseCode);
            }
        } catch (Exception e) {
            Log.e("ProximitySDK", "tagDiscovery error = " + e.getMessage());
            broadcastError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return tag;
    }


    /**
     * Fetches a wifi network's settings and events by id and fills the passed object, which is
     * always returned; lastEventType ends at 1 only when the reply includes an id.
     */
    public WifiNetwork wifiNetworkDiscovery(WifiNetwork network) {

        HttpsURLConnection connection = null;
        try {
            // Build the URL Parameters

            ConnectableUrl urlString = createRequest(ProximitySettings.managerUrl +
                    "server/manager/index.php?route=api/v2/wifinetwork_discovery");
            Location location = getLastLocation();

            HashMap params = new HashMap();
            if (location != null) {
                params.put("longitude", ((Double)location.getLongitude()).toString());
                params.put("latitude", ((Double)location.getLatitude()).toString());
                params.put("accuracy", ((Float)location.getAccuracy()).toString());
                if(location.hasBearing())
                    params.put("bearing", ((Float)location.getBearing()).toString());
                if(location.hasSpeed())
                    params.put("velocity", ((Float)location.getSpeed()).toString());
                if(location.hasAltitude())
                    params.put("altitude", ((Double)location.getAltitude()).toString());
            }
            String locale = Locale.getDefault().toString();
            // Unlike the other discovery calls no device id is sent with this request.
            params.put("id", String.valueOf(network.getId()));
            params.put("locale", locale);
            params.put("app_id", ProximitySettings.applicationId);
            params.put("package_name", ProximitySettings.packageName);

            connection = openAuthenticatedPost(urlString);

            writeFormBody(connection, params);
            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());
                // The default is set before the status is read, so a reply with no status or an
                // unhandled status leaves it at 0.
                network.setLastEventType(0);  // Default
                if(ep1.has("status")) {
                    int status = ep1.getInt("status");
                    switch (status) {
                        case 200: // OK
                            if(ep1.has("wifi")) {
                                JSONObject jsonWifi = ep1.getJSONObject("wifi");
                                // Get the properties
                                for (Iterator it1 = jsonWifi.keys(); it1.hasNext(); ) {
                                    String key = (String) it1.next();
                                    switch (key) {
                                        case "id":
                                            network.setLastEventType(1);
                                            break;
                                        case "ssid":
                                            network.setNetworkId(jsonWifi.getString("ssid"));
                                            break;
                                        // Each server key is stored through the setter in its
                                        // case: priority via setRssiOffset, validate_bssid above 0
                                        // via setActive, access and security via setEnterRssi and
                                        // setExitRssi, passphrase via setMacAddress.
                                        case "priority":
                                            network.setRssiOffset(jsonWifi.getInt("priority"));
                                            break;
                                        case "dwell":
                                            network.setDwellTime(jsonWifi.getInt("dwell"));
                                            break;
                                        case "validate_bssid":
                                            network.setActive(jsonWifi.getInt("validate_bssid") > 0);
                                            break;
                                        case "access":
                                            network.setEnterRssi(jsonWifi.getInt("access"));
                                            break;
                                        case "security":
                                            network.setExitRssi(jsonWifi.getInt("security"));
                                            break;
                                        case "passphrase":
                                            network.setMacAddress(jsonWifi.getString("passphrase"));
                                            break;
                                        case "enter_events":
                                            JSONArray wifiEnterEvents = new JSONArray(jsonWifi.get("enter_events").toString());
                                            addEventsFromJson(wifiEnterEvents, network, EventType.ENTER_EVENT);
                                            break;
                                        case "dwell_events":
                                            JSONArray wifiDwellEvents = new JSONArray(jsonWifi.get("dwell_events").toString());
                                            addEventsFromJson(wifiDwellEvents, network, EventType.DWELL_EVENT);
                                            break;
                                        case "exit_events":
                                            JSONArray exitEvents = new JSONArray(jsonWifi.get("exit_events").toString());
                                            addEventsFromJson(exitEvents, network, EventType.EXIT_EVENT);
                                            break;
                                        case "connect_events":
                                            JSONArray connectEvents = new JSONArray(jsonWifi.get("connect_events").toString());
                                            // Wifi networks take two event kinds the other
                                            // discovery calls do not, connect and disconnect, each
                                            // parsed like the enter, dwell and exit arrays.
                                            addEventsFromJson(connectEvents, network, EventType.CONNECT_EVENT);
                                            break;
                                        case "disconnect_events":
                                            JSONArray disconnectEvents = new JSONArray(jsonWifi.get("disconnect_events").toString());
                                            addEventsFromJson(disconnectEvents, network, EventType.DISCONNECT_EVENT);
                                            break;
                                        default:
                                            // Unlisted keys are kept as custom properties in
                                            // string form.
                                            network.addCustomProperty(key, jsonWifi.getString(key));
                                            break;
                                    }

                                }
                            } else { // no wifi element
                                network.setLastEventType(0);
                            }
                            break;
                        case 204: // NO_CONTENT:
                        case 400: // BAD_REQUEST;
                        case 401: // UNAUTHORIZED:
                            network.setLastEventType(0);
                            break;
                        default:
                            break;
                    }
                }

            } else {
                Logger.logError(context, "ProximitySDK", "wifiNetworkDiscovery responseCode = " + responseCode);
            }
        } catch (Exception e) {
            Logger.logError(context, "ProximitySDK", "wifiNetworkDiscovery error = " + e.getMessage());
            broadcastError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs on every path, so the network's scan flag is always cleared once discovery ends,
        // whether the request worked or not.
        network.setScanEnabled(false);
        return network;
    }

    /**
     * Loads the application's uuid list and client overrides; returns null for a non-2xx code, a
     * status other than "200", or any exception, and otherwise a response whose lists stay unset
     * if their keys are absent.
     */
    public ApplicationsResponse getApplications() {


        ApplicationsResponse response = new ApplicationsResponse();
        HttpsURLConnection connection = null;
        try {

            // Create the URL Parameters
            String urlString = ProximitySettings.managerUrl + "server/manager/index.php?route=api/v2/applications/" +
                    ProximitySettings.applicationId + "&device_id=" + deviceId +
                    "&package_name=" + ProximitySettings.packageName;

            // The application id, device id and package name are joined into the URL without URL
            // encoding, unlike getWifiNetworks and getGeofences, which pass their values through
            // encodeParams.
            connection = openAuthenticatedGet(createRequest(urlString));

            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());
                // The status is read as a string and compared with "200"; when it is absent and
                // debug logging is on, the getString in the else branch throws and the catch also
                // returns null.
                if(ep1.has("status") && ep1.getString("status").equals("200")) {

                    if (ep1.has("uuids")) {
                        response.setPrimaryList(parseUuids(ep1));
                    }

                    if (ep1.has("client_overrides")) {
                        response.setSecondaryList(parseClientOverrides(ep1));
                    }

                } else {
                    if (ProximitySettings.debugLogging)
                        Log.e("ProximitySDK", "getApplications returned a bad status: " + ep1.getString("status"));
                    return null;
                }

            } else {
                Log.e("ProximitySDK", "getApplications responseCode = " + responseCode);
                return null;
            }
        } catch (Exception e) {
            Log.e("ProximitySDK", "getApplications error = " + e.getMessage());
            broadcastError(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Read the uuids to scan for from the applications response.
     * @param jsonFile the applications response
     * @return a list of uuids
     * @throws JSONException
     */
    protected ArrayList parseUuids (JSONObject jsonFile) throws JSONException {

        // Reads the uuids array, keeping each entry's uuid string; an entry that is not an object
        // or lacks uuid is skipped, and a missing array throws to the caller.
        JSONArray jsonArray = jsonFile.getJSONArray("uuids");
        ArrayList resultList = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                if(obj.has("uuid"))
                    resultList.add(obj.getString("uuid"));
            } catch (JSONException e) {
                Log.e("ProximitySDK", "Error adding uuid to scan list " + e.getMessage());
            }
        }
        return resultList;
    }

    /**
     * Read the client overrides from the applications response.
     * @param jsonFile the applications response
     * @return a list of name-value maps, one per override entry
     * @throws JSONException
     */
    protected ArrayList parseClientOverrides (JSONObject jsonFile) throws JSONException {

        // Turns each override object into a map of its keys to string values, so
        // [{"a":1},{"b":"x"}] gives two maps, {a="1"} and {b="x"}. A non-object entry throws and
        // aborts the whole list.
        JSONArray jsonArray = jsonFile.getJSONArray("client_overrides");
        ArrayList resultList = new ArrayList<HashMap>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            Iterator<String> keysItr = obj.keys();
            HashMap values = new HashMap<String, String>();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                values.put(key, obj.getString(key));
            }
            resultList.add(values);
        }
        return resultList;
    }

    /**
     * Builds a basic JSONObject used in all tracking calls.
     * @param location The location where the event happened.  If this is null then the
     *                 last known location is used.
     * @return a JSONObject with common JSON attributes filled out.
     */
    protected JSONObject getBaseTrackingRecord (Location location) {
        // Builds the fields shared by every tracking record; a JSON error mid-way is logged and
        // the partly filled record still goes on to addTrackingAttributes and is returned.
        JSONObject record = new JSONObject();

        String appVersion = ProximitySettings.getInstance().getAppVersion(context);
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII and GMT makes the timestamp independent of the device
        // zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = sdf.format(getCurrentTime());
        // Fetched before the try, so any exception from the advertising id lookup other than those
        // it catches reaches the tracking method's own catch.
        String adId = getAdvertisingId(context);

        try {
            // Location keys come first; a null location falls back to the last known one and then
            // to zeros inside putLocation.
            putLocation(record, location);
            record.put("device_id", deviceId);
            record.put("app_name", context.getPackageName());
            record.put("app_version", appVersion);
            record.put("platform", "Android");
            record.put("sdk_version", ProximitySettings.getInstance().getReleaseVersion());
            record.put("platform_version", Build.VERSION.RELEASE);
            record.put("locale", Locale.getDefault().toString());
            // mobile is always 1 and platform always "Android" in records built here.
            record.put("mobile", 1);
            record.put("device", Build.MODEL);
            record.put("timestamp", date);
            if(adId != null)
                record.put("ad_id", adId);
            record.put("app_id", ProximitySettings.applicationId);
            record.put("package_name", ProximitySettings.packageName);
            // The current ids of active fences, active beacons and visible networks are added
            // last, under the current key.
            putDeviceState(record);
        } catch (JSONException e) {
            Log.e("ProximitySDK", "getBaseTrackingRecord failed = " + e.getMessage());
        }
        // extra_data is added last, so caller-set tracking attributes cannot overwrite the base
        // keys.
        return addTrackingAttributes(record);
    }

    /**
     * Add location-related JSON values
     * @param json JSONObject to add to
     * @param loc The location to get lat, long, etc.
     * @throws JSONException check for incomplete loc objects.
     */
    private void putLocation (JSONObject json, Location loc) throws JSONException {
        // A null loc is replaced by the last known location; if that is also null, lat, long and
        // accuracy are all written as "0" so the keys are always present.
        if(loc == null)
            loc = getLastLocation();
        if (loc != null){
            json.put("latitude", ((Double)loc.getLatitude()).toString());
            json.put("longitude", ((Double)loc.getLongitude()).toString());
            if(loc.hasAccuracy())
                json.put("accuracy", ((Float)loc.getAccuracy()).toString());
            else
                json.put("accuracy", "0");
            if(loc.hasBearing())
                json.put("bearing", ((Float)loc.getBearing()).toString());
            if(loc.hasSpeed())
                json.put("velocity", ((Float)loc.getSpeed()).toString());
            if(loc.hasAltitude())
                json.put("altitude", ((Double)loc.getAltitude()).toString());
        } else{
            json.put("latitude", "0");
            json.put("longitude", "0");
            json.put("accuracy", "0");
        }
    }

    /**
     * Get tracking attributes previously set using the setTrackingAttribute call, and place
     * them into the track parameters.
     * @param json JSONObject to add attributes to
     * @return JSONObject with new attributes added
     */
    private JSONObject addTrackingAttributes (JSONObject json) {
        // Copies every attribute from the TrackingAttribute store into one extra_data object; keys
        // are cast to String, and the object is still added, empty, when there are no attributes.
        try {
            TrackingAttribute ta = TrackingAttribute.getInstance(context);
            HashMap attributes = ta.getAttributes();
            JSONObject jObjAttributes = new JSONObject();
            // Iterate over attributes
            for (Object o : attributes.entrySet()) {
                Map.Entry pair = (Map.Entry) o;
                jObjAttributes.put((String) pair.getKey(), pair.getValue());
            }
            json.put("extra_data", jObjAttributes);
        } catch (JSONException e) {
            Log.e("ProximitySDK", "addTrackingAttributes failed = " + e.getMessage());
        }
        return json;
    }

    /**
     * Create an instance of ServerHostnameVerifier
     * @return ServerHostnameVerifier
     */
    private HostnameVerifier getHostnameVerifier () {

        // A new verifier is made for each connection and is handed this adapter.
        return new ServerHostnameVerifier(this);
    }

    /**
     * Add name-value pairs to the current device state.  These are managed by the device and maintain
     * state of the device for audience criteria.
     * @param record JSONObject to add to
     * @throws JSONException
     */
    private void putDeviceState(JSONObject record) throws JSONException {
        // Each id list is added only when non-empty, so a device with nothing active sends current
        // as an empty object.
        JSONObject currentValues = new JSONObject();
        if(FenceList.getInstance(context).getActiveFenceIds().length() > 0)
            currentValues.put("g", FenceList.getInstance(context).getActiveFenceIds());
        if(BeaconList.getInstance(context).getActiveBeaconIds().length() > 0)
            currentValues.put("b", BeaconList.getInstance(context).getActiveBeaconIds());
        if(WifiNetworkList.getInstance(context).getVisibleNetworkIds().length() > 0)
            currentValues.put("w", WifiNetworkList.getInstance(context).getVisibleNetworkIds());
        record.put("current", currentValues);
    }

    /**
     * Replaces a transition's events of one type with those in the array. The reset runs first, so
     * an empty array clears that type. Per event, conditions, notification, action and schedule
     * are parsed before putVariables, since putVariables deletes those keys from the same object.
     */
    private void addEventsFromJson (JSONArray jsonArray, Transition transition, EventType eventType) throws JSONException {

        transition.resetVisit(eventType);

        int i = jsonArray.length();
        for (int j = 0; j < i; j++) {
            JSONObject jobjEvent = jsonArray.getJSONObject(j);

            // Events with no id, or a negative id, are skipped whole; none of their fields are
            // read.
            int id = -1;
            if (jobjEvent.has("id")) {
                id = jobjEvent.getInt("id");
            }
            if (id >= 0) {
                Event event = new Event(id);

                event.setDescription( (jobjEvent.has("description")) ? jobjEvent.getString("description") : "" );
                // Defaults when keys are absent: description and title "", offer interval 0,
                // weighting 1.
                event.setIntervalMinutes( (jobjEvent.has("offer_interval")) ? jobjEvent.getInt("offer_interval") : 0 );
                event.setBaseValue( (jobjEvent.has("weighting")) ? jobjEvent.getInt("weighting") : 1 );
                event.setTitle( (jobjEvent.has("title")) ? jobjEvent.getString("title") : "" );

                // Parse target attributes
                if (jobjEvent.has("conditions"))
                    parseConditions(jobjEvent, event);

                // Parse Notification variable
                if (jobjEvent.has("notification"))
                    parseNotification(jobjEvent, event);

                // Parse Action
                if (jobjEvent.has("action"))
                    parseAction(jobjEvent, event, transition, eventType);

                // Parse Schedule
                if (jobjEvent.has("schedule"))
                    parseSchedule(jobjEvent, event);

                // Add all remaining values to the variables
                putVariables(jobjEvent, event);
            }
        }

    }

    /**
     * Builds one AttributeRule per conditions entry with defaults for missing keys: name and
     * target "", type and operator -1, weighting 1, and required false unless the value is above
     * 0.
     */
    private void parseConditions(JSONObject json, Event event) throws JSONException {
        JSONArray jsonArray = new JSONArray(json.get("conditions").toString());
        int i = jsonArray.length();
        for (int j = 0; j < i; j++) {
            JSONObject jsonTargetAttribute = jsonArray.getJSONObject(j);
            String name = (jsonTargetAttribute.has("name")) ? jsonTargetAttribute.getString("name"): "";
            int type = (jsonTargetAttribute.has("type")) ? jsonTargetAttribute.getInt("type") : -1;
            int operator = (jsonTargetAttribute.has("operator")) ? jsonTargetAttribute.getInt("operator") : -1;
            String target = (jsonTargetAttribute.has("target")) ? jsonTargetAttribute.getString("target") : "";
            int required = (jsonTargetAttribute.has("required")) ? jsonTargetAttribute.getInt("required") : -1;
            int weighting = (jsonTargetAttribute.has("weighting")) ? jsonTargetAttribute.getInt("weighting") : 1;

            AttributeRule attributeRule;
            // required is stored as a boolean, so 1 gives true and 0 or the -1 default gives
            // false.
            attributeRule = new AttributeRule(name, type, operator, target, weighting, required > 0);
            event.addCondition(attributeRule);
        }
    }

    /**
     * Missing notification fields fall back to type 0 and the placeholder title and text shown; a
     * non-object notification throws.
     */
    private void parseNotification(JSONObject json, Event event) throws JSONException {
        JSONObject jobjNotification = (json.getJSONObject("notification"));
        int type = (jobjNotification.has("type")) ? jobjNotification.getInt("type") : 0;
        String title = (jobjNotification.has("title")) ? jobjNotification.getString("title") : "Default Title";
        String text = (jobjNotification.has("text")) ? jobjNotification.getString("text") : "Default Text";

        TagData notification = new TagData(type, title, text);
        event.setNotification(notification);
    }

    /**
     * An action is recorded only when it has both a type and a values array; an action without
     * values is built and then dropped, and the event is not recorded on the transition.
     */
    private void parseAction(JSONObject json, Event event, Transition transition, EventType eventType) throws JSONException {
        JSONObject jobjAction = (json.getJSONObject("action"));
        if (jobjAction.has("type")) {
            Action action = new Action(jobjAction.getInt("type"));
            if (jobjAction.has("values")) {
                JSONArray actionValues = new JSONArray(jobjAction.get("values").toString());
                int numActions = actionValues.length();
                for (int i = 0; i < numActions; i++) {
                    JSONObject jobjActionValue = actionValues.getJSONObject(i);
                    if (jobjActionValue.has("name") && jobjActionValue.has("value")) {
                        action.addNameValue(jobjActionValue.getString("name"), jobjActionValue.getString("value"));
                    }
                }
                event.setAction(action);
                // Recording happens here, inside the action branch, so this is the only point
                // where a parsed event is attached to the transition for the given event type.
                transition.recordEvent(eventType, event);
            }
        }
    }

    private void parseSchedule(JSONObject json, Event event) throws JSONException {
        // getJSONArray throws when schedule is not an array, which ends parsing of the whole event
        // list in the calling discovery method.
        JSONArray jsonArray = json.getJSONArray("schedule");

        Schedule schedule = new Schedule();
        schedule.setSchedule(jsonArray);

        event.setSchedule(schedule);
    }

    /**
     * Add a list of values from the json response to the event
     * @param json the json response to parse
     * @param event the Event where we place the variables
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private void putVariables(JSONObject json, Event event) {
        // Remove values we don't need
        json.remove("id");
        // These removals change the event object inside the parsed reply, which is why
        // putVariables must be the last step for each event.
        json.remove("title");
        json.remove("description");
        json.remove("offer_interval");
        json.remove("weighting");
        json.remove("conditions");
        json.remove("notification");
        json.remove("action");
        json.remove("schedule");

        // Save the rest as name value pairs
        HashMap values = new HashMap<String, String>();
        // Every key left over becomes an event variable; for {"color":"red","limit":3} only color
        // is kept, since the cast below fails on the number.
        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            String value;
            try {
                // Non-string values throw ClassCastException, which is logged and only skips that
                // key.
                value = (String) json.get(key);
                values.put(key, value);
            } catch (Exception e) {
                Log.e("ProximitySDK", "addVariables: error adding property " + e.getMessage());
            }
        }
        // The variables map is always set, empty when no string keys remain.
        event.setVariables(values);
    }

    /**
     * Read the input stream into a string
     * @param is
     */
    public static String readStream(InputStream is) {
        // InputStreamReader without a charset uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line gets a trailing newline, including the last, so the text is never a
                // byte-exact copy of the body; JSON parsing ignores the extra whitespace.
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            // A read error is printed and whatever was read so far is returned, which usually
            // fails later in JSON parsing.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here on every path, so callers do not need to close it
                // themselves.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Convert the InputStream to a JSONObject
     * @param stream
     * @return a JSONObject representing the JSON converted from InputStream
     * @throws IOException
     * @throws JSONException
     */
    protected JSONObject readJsonResponse(InputStream stream) throws IOException, JSONException {
        String jsonString = readStream(stream);

        // A reply that is not a JSON object, such as an array or an empty body, throws
        // JSONException to the caller.
        JSONObject json = new JSONObject(jsonString);
        stream.close();

        return json;
    }


    /**
     * Create an HTTP POST connection that uses basic authentication
     * @param urlString
     * @return the POST connection.
     * @throws IOException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    private HttpsURLConnection openAuthenticatedPost(ConnectableUrl urlString) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        // Built like openAuthenticatedGet with the same TLS factory, hostname verifier, timeouts
        // and Basic header, but as a POST with input and output both enabled so writeFormBody can
        // stream the form.
        HttpsURLConnection urlConnection = (HttpsURLConnection)urlString.openConnection();
        if(ProximitySettings.debugLogging && ProximitySettings.sampleCount >= 2) {
            Log.d("ProximitySDK", "HttpPost: " + urlString.getUrlString());
        }
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
        urlConnection.setConnectTimeout (10000);
        urlConnection.setReadTimeout (10000);

        // Set the SSL context
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null); // null for key, trustManager, and SecureRandom (default)
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        // Set the host name verifier (used to check host name against certificate for man in middle attacks).
        urlConnection.setHostnameVerifier(getHostnameVerifier());

        // Set basic authorization
        urlConnection.setRequestProperty ("Authorization", "Basic " + Base64.encodeToString(
                (ProximitySettings.clientId + ":" + ProximitySettings.clientSecret).getBytes(),
                Base64.NO_WRAP));

        // setDoOutput must be set before getOutputStream is called in writeFormBody, or the
        // connection refuses to open a request body.
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        return urlConnection;
    }

    /**
     * A method to create a generic connection object.
     * @param url the url to connect to
     * @return a Connectable
     */
    protected ConnectableUrl createRequest (String url) {
        // Logs the URL at info level through Logger when debug logging is on and sampleCount is at
        // least 2.
        if(ProximitySettings.debugLogging && ProximitySettings.sampleCount >= 2) {
            Logger.logInfo(context, "ProximitySDK", "ServerAdapter.getUrl: " + url);
        }
        return new ConnectableUrl(url);
    }

    // Tracking Methods -------------------------------------------------------------------------


    /**
     * Track the device's connectivity state.
     * @param locationManager The device's location manager.  Used to find GPS status
     * @param wifiManager  System wifi reference.
     * @param connectivityManager  System connectivityManager.
     * @param bluetoothEnabled Is bluetooth on
     * @param nfcEnabled Is nfc on
     */
    @SuppressWarnings("deprecation")
    public void trackConnectivity (LocationManager locationManager, WifiManager wifiManager,
                                   ConnectivityManager connectivityManager, boolean bluetoothEnabled, boolean nfcEnabled) {

        // Sends a connectivity record with track_type 6; each status is added only when its
        // manager is given, and wifi needs both the wifi and connectivity managers.
        try {
            JSONObject json = getBaseTrackingRecord(null);
            json.put("track_type", 6);

            if(locationManager != null)
                json.put("gps", gpsStatus(locationManager));
            if(connectivityManager != null) {
                json.put("wide_area", wideAreaStatus(connectivityManager));
                if (wifiManager != null)
                    json.put("wifi", wifiStatus(wifiManager, connectivityManager));
            }
            json.put("bt", (bluetoothEnabled) ? "1" : "0");
            // Both bluetooth and nfc become "1" when enabled and "0" when not, using two
            // differently written but equal checks.
            json.put("nfc", (!nfcEnabled) ? "0" : "1");
            sendRecord(json);
        } catch (Exception e) {
            Log.e("ProximitySDK", "tracking error = " + e.getMessage());
            broadcastError(e);
        }
    }

    /**
     * @param isForeground Is app in the foreground
     * @param trigger What kind of trigger kicked off the visit
     * @param transition the Transition this event happened on
     * @return true if the event was placed on the queue
     */
    public boolean trackTransition (Location location, boolean isForeground, TriggerType trigger, Transition transition) {

        // Queues a transition record with track_type 5 and a visit object; for exit triggers the
        // visit also gets a duration computed from the transition.
        boolean result = false;

        try {
            JSONObject json = getBaseTrackingRecord(location);
            json.put("track_type", 5);
            json.put("isForeground", (isForeground) ? "true" : "false");
            json.put("trigger", trigger.getValue());
            json.put("item_id", transition.getId());
            JSONObject visit = new JSONObject();
            String visitId = transition.getVisitID();
            visit.put("id", visitId);
            if(isExitTrigger(trigger)) {
                // getDuration is used as a start time in milliseconds: with now 1000000 and a
                // value of 940000 the duration sent is "60000".
                long duration = (getCurrentTime() - transition.getDuration());
                visit.put("duration", ((Long)duration).toString());
            }
            json.put("visit", visit);

            result = sendRecord(json);
        } catch (Exception e) {
            Log.e("ProximitySDK", "tracking transition error = " + e.getMessage());
            broadcastError(e);
        }
        // The transition broadcast runs even when building the record threw, so listeners see
        // every transition whether or not it was queued.
        logTransition(trigger, transition);

        return result;
    }

    /**
     * Queues the record for a later upload and always returns true; delivery happens outside this
     * method, through postTrackingRecords.
     */
    protected boolean sendRecord (JSONObject json) {
        TrackingQueue queue = TrackingQueue.getInstance(context);
        queue.enqueue(json);
        return true;
    }

    /**
     * Picks the display name: the server name for beacons, the network id for wifi networks, each
     * falling back to the local name when null, and getName for any other transition.
     */
    protected void logTransition(TriggerType trigger, Transition transition) {
        String name;
        if (transition instanceof Beacon) {
            Beacon beacon = ((Beacon) transition);
            name = beacon.getServerName();
            if (name == null) {
                name = beacon.getName();
            }
        } else if (transition instanceof WifiNetwork) {
            WifiNetwork network = ((WifiNetwork) transition);
            name = network.getNetworkId();
            if (name == null) {
                name = network.getName();
            }
        } else  {
            name = transition.getName();
        }
        // The message is the trigger label, a colon and the name, for example "BLE Enter: Lobby";
        // a null name prints as "null".
        broadcastTransition(String.format("%s: %s", triggerName(trigger), name));
    }

    /**
     * Gives a readable label for each trigger type; any trigger not listed maps to "Unknown
     * Trigger".
     */
    private String triggerName(TriggerType trigger) {
        switch(trigger){
            case swNfcTap:
                return "NFC Tap";
            case swQRScan:
                return "QR Scan";
            case swBleEnter:
                return "BLE Enter";
            case swBleHover:
                return "BLE Hover";
            case swBleDwell:
                return "BLE Dwell";
            case swBleExit:
                return "BLE Exit";
            case swGeoFenceEnter:
                return "Geo Enter";
            case swGeoFenceDwell:
                return "Geo Dwell";
            case swGeoFenceExit:
                return "Geo Exit";
            case swWifiEnter:
                return "WiFi Enter";
            case swWifiDwell:
                return "WiFi Dwell";
            case swWifiExit:
                return "WiFi Exit";
            case swWifiConnect:
                return "WiFi Connect";
            case swWifiDisconnect:
                return "WiFi Disconnect";
            default:
                return "Unknown Trigger";
        }
    }

    /**
     * Four triggers count as exits and get a visit duration in tracking records: BLE exit,
     * geofence exit, wifi exit and wifi disconnect.
     */
    private boolean isExitTrigger(TriggerType triggerType) {
        return triggerType.equals(TriggerType.swBleExit)
                || triggerType.equals(TriggerType.swGeoFenceExit)
                || triggerType.equals(TriggerType.swWifiExit)
                || triggerType.equals(TriggerType.swWifiDisconnect);
    }

    @TargetApi(21)
    private NetworkInfo findMobileNetworkInfo(ConnectivityManager connectivityManager) {
        // Returns the first network of the mobile type found in getAllNetworks, or null when there
        // is none.
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks) {
            NetworkInfo info = connectivityManager.getNetworkInfo(network);
            if (info !=  null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return info;
            }
        }
        return null;
    }

    protected void broadcastTransition(String msg) {
        // Sent with LocalBroadcastManager, so only receivers inside this app registered for this
        // action see the message.
        Intent intent = new Intent("proximity-transition-action");
        // add data
        intent.putExtra("transition", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void broadcastError(Throwable error) {
        Intent intent = new Intent("communication-error-action");
        // add data
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void reportNoContent (String contentPath) {
        Intent intent = new Intent("communication-error-action");
        // add data
        intent.putExtra("no_content", contentPath);
        // The scanned code goes out under no_content on the shared error action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public Context getContext () {
        // Exposes the same context the adapter was built with.
        return context;
    }

    private boolean isWifiConnected (ConnectivityManager connectivityManager) {
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // True only when the active network is wifi and connected or connecting; a null active
        // network gives false.
        return (active != null && active.isConnectedOrConnecting() && active.getType() == ConnectivityManager.TYPE_WIFI);

    }
    // WIfi used for positioning
    @SuppressLint("DefaultLocale")
    public ArrayList getWifiNetworks() {
        // Downloads the wifi networks near the last known location; returns null for a missing
        // section, a non-2xx code or any exception, and an empty list when the section has no
        // usable entries.
        HttpsURLConnection connection = null;

        try {
            ArrayList resultList = new ArrayList<WifiNetwork>();

            // Create the URL Parameters
            String urlString = ProximitySettings.managerUrl + "server/manager/index.php?route=api/v2/wifinetworks";

            String version = ProximitySettings.getInstance().getAppVersion(context);
            Location location = getLastLocation();

            // Without a location the coordinates are sent as "0", "0" rather than left out.
            String latitude = "0", longitude = "0";
            if (location != null) {
                latitude = ((Double) location.getLatitude()).toString();
                longitude = ((Double) location.getLongitude()).toString();
            }

            HashMap params = new HashMap();
            params.put("lat", latitude);
            params.put("lng", longitude);
            params.put("deviceid", deviceId);
            params.put("version", version);
            params.put("appid", ProximitySettings.applicationId);
            // The form is URL-encoded into a query string, which also empties params.
            String paramsUrl = encodeParams(params);

            // Joined with "&" because the base URL already holds a query through its route
            // parameter.
            urlString += "&" + paramsUrl;
            connection = openAuthenticatedGet(createRequest(urlString));

            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());

                if (ep1.has("wifinetworks")) {
                    JSONArray jsonArray = new JSONArray(ep1.get("wifinetworks").toString());
                    int i = jsonArray.length();
                    for (int j = 0; j < i; j++) {
                        JSONObject ep2 = jsonArray.getJSONObject(j);

                        int id = (ep2.has("id")) ? ep2.getInt("id") : -1;
                        int validateBssid = (ep2.has("validate_bssid")) ? ep2.getInt("validate_bssid") : 0;
                        String name = (ep2.has("name")) ? ep2.getString("name") : "No Name";
                        String description = (ep2.has("description")) ? ep2.getString("description") : "No Description";
                        String ssid = (ep2.has("ssid")) ? ep2.getString("ssid") : "";
                        String passphrase = (ep2.has("passphrase")) ? ep2.getString("passphrase") : "";
                        int security = (ep2.has("security")) ? ep2.getInt("security") : 0;
                        int priority = (ep2.has("priority")) ? ep2.getInt("priority") : 0;
                        int access = (ep2.has("access")) ? ep2.getInt("access") : 0;
                        int blescan = (ep2.has("blescan")) ? ep2.getInt("blescan") : 0;
                        int bleFilterType = (ep2.has("ble_filter_type")) ? ep2.getInt("ble_filter_type") : 0;

                        // Entries with an empty ssid are dropped; the other fields fall back to
                        // the defaults above, for example name "No Name" and an id of -1.
                        if (ssid != null && ssid.length() > 0) {
                            WifiNetwork network = new WifiNetwork(id, ssid, name, description, access, security, priority, validateBssid > 0, passphrase, blescan > 0);
                            // The BLE filter type from the reply is stored through setAccuracy.
                            network.setAccuracy(bleFilterType);
                            resultList.add(network);
                        }
                    }
                } else {
                    Logger.logError(context, "ProximitySDK", "getWifiNetworks error: response has no wifinetworks section.");
                    return null;
                }
            } else {
                Logger.logError(context, "ProximitySDK", "getWifiNetworks error: responseEntity is null");
                return null;
            }
            return resultList;
        } catch (Exception e) {
            Logger.logError(context, "ProximitySDK", "getWifiNetworks error = " + e.getMessage());
            broadcastError(e);
            return null;
        } finally {
            if(connection != null)
                connection.disconnect();
        }
    }

    /**
     * Downloads nearby geofences around the last known location; returns null on a missing
     * section, a non-2xx code or any exception, and otherwise a list with one Fence per entry.
     */
    @SuppressLint("DefaultLocale")
    public ArrayList getGeofences() {
        HttpsURLConnection connection = null;
        try {
            ArrayList<Fence> resultList = new ArrayList<>();

            String version = ProximitySettings.getInstance().getAppVersion(context);
            Location location = getLastLocation();

            String latitude = "0", longitude = "0";
            if (location != null) {
                latitude = ((Double) location.getLatitude()).toString();
                longitude = ((Double) location.getLongitude()).toString();
            }

            HashMap params = new HashMap();
            params.put("lat", latitude);
            params.put("lng", longitude);
            // Formatted with Locale.US so the count always uses ASCII digits whatever the device
            // locale.
            params.put("number", String.format(Locale.US, "%d", config.getGeofenceRequestCount()));
            // The search radius is sent as a fixed 10000 on every call.
            params.put("max_meters", "10000");
            params.put("deviceid", deviceId);
            params.put("version", version);
            params.put("platform", "android");
            params.put("appid", ProximitySettings.applicationId);
            params.put("package_name", ProximitySettings.packageName);
            String paramsUrl = encodeParams(params);

            String urlString = ProximitySettings.managerUrl + "server/manager/index.php?route=api/v2/geofences";
            urlString += "&" + paramsUrl;

            connection = openAuthenticatedGet(createRequest(urlString));



            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {

                JSONObject ep1 = readJsonResponse(connection.getInputStream());
                if (ep1.has("geofences")) {
                    JSONArray jsonArray = new JSONArray(ep1.get("geofences").toString());
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        int id = (json.has("id")) ? json.getInt("id") : -1;
                        // Missing fields take defaults: radius 50, name "No Name", coordinates 0,
                        // and dwell 0, which the next lines turn into 180.
                        int radius = (json.has("radius")) ? json.getInt("radius") : 50;
                        String name = (json.has("name")) ? json.getString("name") : "No Name";
                        double latitude1 = (json.has("latitude")) ? json.getDouble("latitude") : 0;
                        double longitude1 = (json.has("longitude")) ? json.getDouble("longitude") : 0;
                        int dwell = (json.has("dwell")) ? json.getInt("dwell") : 0;
                        int scanBle = (json.has("blescan")) ? json.getInt("blescan") : 0;
                        int bleFilterType = (json.has("ble_filter_type")) ? json.getInt("ble_filter_type") : 0;
                        int refreshOnExit = (json.has("refresh_on_exit")) ? json.getInt("refresh_on_exit") : 0;
                        int exitStrategy = (json.has("exit_strategy")) ? json.getInt("exit_strategy") : 0;
                        // geometry stays null when absent and is passed to setGeometry as is.
                        String geometry = (json.has("geometry")) ? json.getString("geometry") : null;
                        // A dwell of 0, whether sent or defaulted, becomes 180, so a fence never
                        // gets a zero dwell from this list.
                        dwell = (dwell == 0) ? 180 : dwell;
                        Fence fence = new Fence(id, name, latitude1, longitude1, radius, dwell, 0, (scanBle > 0), (refreshOnExit > 0));
                        // The BLE filter type from the reply is stored through setCounter.
                        fence.setCounter(bleFilterType);
                        fence.setGeometry(context, geometry);
                        fence.setExitStrategy(exitStrategy);
                        resultList.add(fence);
                    }
                } else {
                    Log.e("ProximitySDK", "getFences response has no geofences element");
                    return null;
                }

            } else {
                Log.e("ProximitySDK", "getFences responseCode = " + responseCode);
                return null;
            }
            return resultList;
        } catch (Exception e) {
            Log.e("ProximitySDK", "getFences error = " + e.getMessage());
            broadcastError(e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Turns the beacons logged for one visit into JSON objects for an area scan record; times are
     * formatted in GMT, and bearing, velocity and altitude appear only when the beacon has them.
     */
    protected JSONArray getBeaconScanData(String visitId) throws JSONException {
        JSONArray beaconArray = new JSONArray();
        ArrayList beacons = BeaconScanLog.getInstance().getBeacons(visitId);
        Log.i("ProximitySDK", "Area Scan: getBeaconScanData found "+beacons.size()+" beacons for visit "+visitId);
        for (Object b: beacons) {
            Beacon beacon = (Beacon) b;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            JSONObject beaconJson = new JSONObject();
            beaconJson.put("mac", beacon.getTag());
            beaconJson.put("latitude", beacon.getFilteredY());
            beaconJson.put("longitude", beacon.getFilteredX());
            beaconJson.put("accuracy", beacon.getAccuracy());
            if (beacon.hasHeading())
                beaconJson.put("bearing", beacon.getHeading());
            if (beacon.hasSpeed())
                beaconJson.put("velocity", beacon.getSpeed());
            if (beacon.hasDistance())
                beaconJson.put("altitude", beacon.getDistance());
            // location_time comes from the dwell start time and scanned_time from the hover start
            // time.
            beaconJson.put("location_time", sdf.format(beacon.getDwellStartTime()));
            beaconJson.put("scanned_time", sdf.format(beacon.getHoverStartTime()));
            beaconJson.put("uuid", beacon.getUuid());
            beaconJson.put("major", beacon.getMajor());
            beaconJson.put("minor", beacon.getMinor());
            beaconJson.put("name", beacon.getName());
            beaconJson.put("rssi", beacon.getRssi());
            beaconJson.put("rssi_1m", beacon.getRssi_1m());
            // Base64.DEFAULT inserts line breaks in long output, so the encoded scan data can hold
            // newlines inside the JSON string.
            beaconJson.put("scan_data", Base64.encodeToString(beacon.getData(), Base64.DEFAULT));
            Log.i("ProximitySDK", "Area Scan: getBeaconScanData adding "+beacon.getUuid()+":"+beacon.getMajor()+":"+beacon.getMinor()+" beacons for visit "+visitId);
            beaconArray.put(beaconJson);
        }

        return beaconArray;
    }


    /**
     * Turns the access points cached for one visit into JSON objects for an area scan record, each
     * with its estimated distance; optional fields appear only when their flags are set.
     */
    protected JSONArray getWifiScanData(String visitId) throws JSONException {
        JSONArray apArray = new JSONArray();
        ArrayList aps = WifiScanCache.getInstance().getApList(visitId);
        Log.i("ProximitySDK", "Area Scan: getWifiScanData found "+aps.size()+" wifis for visit "+visitId);
        for (Object x: aps) {
            BeaconReading ap = (BeaconReading) x;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            JSONObject apJson = new JSONObject();
            apJson.put("bssid", ap.getBeaconName());
            apJson.put("ssid", ap.getBeaconId());
            apJson.put("latitude", ap.getLongitude());
            apJson.put("longitude", ap.getLatitude());
            apJson.put("accuracy", ap.getAccuracy());
            if (ap.isSpeedSet())
                apJson.put("bearing", ap.getSpeed());
            if (ap.isHeadingSet())
                apJson.put("velocity", ap.getHeading());
            if (ap.isAltitudeSet())
                apJson.put("altitude", ap.getAltitude());
            apJson.put("location_time", sdf.format(ap.getTimestamp()));
            apJson.put("scanned_time", sdf.format(ap.getLastSeen()));
            apJson.put("rssi", ap.getTxPower());
            apJson.put("signal_level", ap.getBatteryLevel());
            apJson.put("scan_data", ap.getLabel());
            apJson.put("frequency", ap.getFloor());
            // estimateDistance is computed when the record is built, not read from the cache.
            apJson.put("distance", ap.estimateDistance());
            Log.i("ProximitySDK", "Area Scan: getWifiScanData adding "+ap.getBeaconName()+" "+ap.getBeaconName()+" wifi for visit "+visitId);
            apArray.put(apJson);
        }

        return apArray;
    }

    protected Location getLastLocation () {
         // A new location helper is made on each call, so no location is cached in this adapter.
         return new LocationHelper2(context).getLastLocation();
    }

    /**
     * Method to get the current time.
     *
     * @return current time
     */
    protected long getCurrentTime() {
        // Every timestamp and duration here goes through this method, so a subclass can supply a
        // fixed clock.
        return System.currentTimeMillis();
    }

    /**
     * Send the tracking records to the server as a form-encoded JSON payload.
     * @param data
     */
    public boolean postTrackingRecords(JSONArray data) {
        // Uploads a batch as one form field named payload and returns true only for a 2xx reply;
        // any failure is logged, broadcast and returns false.
        boolean success = false;

        HttpsURLConnection connection = null;
        try {
            ConnectableUrl urlString = createRequest(ProximitySettings.managerUrl + "server/manager/index.php?route=api/v2/track");
            // Convert the data array to a string
            String payload = data.toString();

            // JSONArray.toString gives "[]" for an empty array, which passes this check, so an
            // empty batch is still posted.
            if(payload == null || payload.length() < 1) {
                if (ProximitySettings.debugLogging) {
                    Logger.logError(context, "ProximitySDK", "postTrackingRecords.  Tracking to string is null");
                    Logger.logError(context, "ProximitySDK", "postTrackingRecords.  payloadArray length: " + data.length());
                    for (int i = 0; i < data.length(); i++) {
                        Logger.logError(context, "ProximitySDK", "payload: " + data.get(i));
                    }
                }
                // The exception is caught just below, so an illegal payload ends in a broadcast
                // and a false result.
                throw new IllegalArgumentException("Tracking payload is illegal " + payload);
            }

            HashMap params = new HashMap();
            params.put("payload", payload);

            // Write the values to the connection
            connection = openAuthenticatedPost(urlString);

            writeFormBody(connection, params);

            int responseCode = connection.getResponseCode();
            if (responseCode >= HttpsURLConnection.HTTP_OK &&
                    responseCode < HttpsURLConnection.HTTP_MULT_CHOICE) {
                // Success depends only on the HTTP code; the reply body is never read.
                success = true;
            }
        } catch (Exception e) {
            Logger.logError(context, "ProximitySDK", "postTrackingRecords error = " + e.getMessage());
            broadcastError(e);
        } finally {
            if(connection != null)
                connection.disconnect();
        }
        return success;
    }

    private HttpsURLConnection openPlainGet(ConnectableUrl urlString) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Configured like openAuthenticatedGet but without an Authorization header; only
        // getNewAction uses it.
        HttpsURLConnection urlConnection = (HttpsURLConnection)urlString.openConnection();
        if(ProximitySettings.debugLogging && ProximitySettings.sampleCount >= 2) {
            Log.d("ProximitySDK", "HttpGet: " + urlString.getUrlString());
        }
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);

        // Set the SSL context
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null); // null for key, trustManager, and SecureRandom (default)
        urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

        // Set the host name verifier (used to check host name against certificate for man in middle attacks).
        urlConnection.setHostnameVerifier(getHostnameVerifier());

        return urlConnection;
    }

    /**
     * Queues a click record with track_type 3; the trigger is passed as a raw int rather than a
     * TriggerType.
     */
    public boolean trackClick(int eventId, int triggerType, int groupId, String uuid) {
        boolean result = false;
        try {
            JSONObject json = getBaseTrackingRecord(null);
            json.put("track_type", 3);
            json.put("event_id", eventId);
            json.put("trigger", triggerType);
            json.put("item_id", groupId);
            json.put("uuid", uuid);
            result = sendRecord(json);
        } catch (Exception e) {
            Log.e("ProximitySDK", "tracking click error = " + e.getMessage());
            broadcastError(e);
        }
        return result;
    }



    /**
     * Queues an impression record with track_type 2 for the given event, using the supplied
     * location or the last known one when null.
     */
    public boolean trackImpression(Location location, int eventId, boolean isForeground, int triggerType, int groupId, String uuid) {
        boolean result = false;
        try {
            JSONObject json = getBaseTrackingRecord(location);
            json.put("track_type", 2);
            json.put("event_id", eventId);
            json.put("isForeground", (isForeground) ? "true" : "false");
            json.put("trigger", triggerType);
            json.put("item_id", groupId);
            json.put("uuid", uuid);
            result = sendRecord(json);
        } catch (Exception e) {
            Log.e("ProximitySDK", "tracking impression error = " + e.getMessage());
            broadcastError(e);
        }

        return result;
    }

    /**
     * @param isForeground Is app in the foreground
     * @param trigger   How the visit was triggered
     * @param transition
     * @return true if the event was placed on the queue
     */
    public boolean trackAreaScan(Location location, boolean isForeground, TriggerType trigger, Transition transition) {

        // Queues an area scan record with track_type 7 holding the visit plus all beacon and wifi
        // scans logged for that visit.
        boolean result = false;

        try {
            JSONObject json = getBaseTrackingRecord(location);

            json.put("track_type", 7);
            json.put("isForeground", (isForeground) ? "true" : "false");
            json.put("trigger", trigger.getValue());
            json.put("item_id", transition.getId());
            JSONObject visit = new JSONObject();
            String visitId = transition.getVisitID();
            visit.put("id",visitId);
            if(isExitTrigger(trigger)) {
                long duration = (getCurrentTime() - transition.getDuration());
                visit.put("duration", ((Long)duration).toString());
            }
            json.put("visit", visit);
            // Add the beacon and wifi scans
            json.put("beacons",getBeaconScanData(visitId));
            // Both scan lists are read before the record is queued, so the record holds the scans
            // as they were at this moment.
            json.put("wifis",getWifiScanData(visitId));
            result = sendRecord(json);

            // Reset the list
            BeaconScanLog.getInstance().clearVisit(visitId);
            // Both caches are cleared only after the record is queued; if anything earlier throws,
            // the scans stay cached for that visit.
            WifiScanCache.getInstance().clearVisit(visitId);

        } catch (Exception e) {
            Log.e("ProximitySDK", "tracking area scan error = " + e.getMessage());
            broadcastError(e);
        }

        return result;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean trackReferrer(String referrer) {
        // Queues a track_type 1 record; an empty or null referrer leaves the referrer key out
        // entirely.
        boolean isSuccess = false;
        try {
            JSONObject json = getBaseTrackingRecord(null);
            json.put("track_type", 1);
            if(referrer != null && referrer.length() > 0)
                json.put("referrer", referrer);
            isSuccess = sendRecord(json);
        } catch (Exception e) {
            Log.e("ProximitySDK", "tracking error = " + e.getMessage());
            broadcastError(e);
        }
        return isSuccess;
    }


}
