/*
 * Turns the intents that launch this Android activity into work: NFC tag scans, scan codes,
 * beacon, Wi-Fi network and geofence transitions, notifications, location-permission requests and
 * configuration commands. onCreate builds the WebView, the LocationHelper2 and the application
 * context, and routes the launch intent through onNewIntent, which only stores it. onResume then
 * takes the stored intent, clears it and dispatches on its action string, so each intent is
 * handled once. Transitions are reported through notifyProximityEvent, which turns the object kind
 * and state into an action code for EventSubmitTask, and are then acted on by processAction.
 * processAction opens another app, shows a page in the embedded WebView, sets up Wi-Fi, starts a
 * task, or starts or broadcasts a custom action. Some paths call finish() afterwards; others
 * return and leave the activity open, for example while a page is shown or a permission answer is
 * pending.
 */
package com.rennetec.library;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProximityActivity extends Activity implements ProximityListener {


    /**
     * Created in onCreate but only set as the content view by processAction types 16, 12 and 0;
     * onKeyDown reads its history to decide whether Back navigates or closes.
     */
    private WebView webView;
    /**
     * Built once in onCreate from the application context, not from the activity.
     */
    public LocationHelper2 proximityManager;
    /**
     * While true, Back first walks back through the WebView history and only finishes the activity
     * when there is none left.
     */
    boolean webBackEnabled = true;
    /**
     * Assigned only inside action type 8 and only when fine location permission is granted; once
     * set it stays set for later calls on the same instance.
     */
    private WifiManager wifiManager;
    /**
     * Set in onCreate before the proximity manager is built and before any intent is dispatched,
     * because applyConfiguration, processAction and the permission check in onResume all read it.
     */
    Context appContext;
    /**
     * Id bytes of the tag from the most recent NDEF-discovered intent handled in onResume.
     */
    byte[] tagId;
    /**
     * Second record of the first NDEF message, set only when that message has more than one
     * record; otherwise the value from an earlier scan is kept.
     */
    NdefRecord secondRecord;

    @Override
    public void onCreate(Bundle savedInstances) {
        // The progress feature is requested here, before any setContentView call; that call
        // happens later in processAction, so the order the window requires is kept.
        super.onCreate(savedInstances);

        // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), so older devices skip
        // it even when the setting is on.
        if (ProximitySettings.isWebDebuggingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // creating the webview for displaying messages if required
        webView = new WebView(this);

        // DOM storage, database and app cache are enabled so pages shown later can keep local
        // state between loads in this WebView.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        // request the progress indicator feature for the activity window
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // The launch intent passed to onNewIntent on the next line is only stored there; the real
        // handling happens in onResume, which runs after onCreate.
        appContext = getApplicationContext();

        // prepare the proximity manager
        proximityManager = new LocationHelper2(appContext);

        // process the current "app launch" event
        onNewIntent(getIntent());
    }

    // we can override this so the back button will move back within the webview
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of Back is handled here, and it always returns true, so the
        // platform's own Back handling never runs for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // With webBackEnabled false, Back finishes the activity even when the WebView has
            // history.
            if (webBackEnabled && webView.canGoBack()) webView.goBack(); // just go back the inner web view element
            // or leave the activity if the webview can't go back
            else finish();
            return true;
        }
        // Every other key keeps the default Activity behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the activity itself rather than the application context, so callers can use it to
     * start activities or show UI.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Only stores the intent. The platform calls onResume after onNewIntent, and onResume does the
     * dispatch, so an intent delivered to a running activity is handled the same way as the launch
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // set the intent
        setIntent(intent);

        // The intent is already stored by setIntent above; the super call adds no processing of
        // its own here.
        super.onNewIntent(intent);
    }

    /**
     * Writes each known key both to the live ProximitySettings singleton and to SwCredentials,
     * except DEBUG_LOG, DEBUG_LEVEL, WIFI_ENTER_MIN_RSSI, WIFI_MAX_RSSI and PACKAGE_NAME, which
     * only reach the live settings. Unknown keys are skipped by the switch but still persisted
     * below. If a value fails to parse, the exception leaves the method with earlier keys already
     * applied live and nothing persisted or saved.
     */
    private void applyConfiguration(HashMap configCommands) {
        // One settings singleton and one credentials object are shared across the whole loop and
        // saved once at the end.
        ProximitySettings config = ProximitySettings.getInstance();
        SwCredentials credentials = SwCredentials.load(appContext);

        // The raw HashMap gives untyped entries, so keys and values are cast to String below; a
        // non-String entry throws ClassCastException up to onResume's catch.
        Iterator it = configCommands.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();

            String key = (String) pair.getKey();
            String value = (String) pair.getValue();

            // A null key makes the String switch throw NullPointerException.
            switch (key) {
                case "DEBUG_LOG":
                    // parseBoolean gives true only for "true" in any case; every other value, null
                    // included, turns debug logging off.
                    config.setDebugLogging(Boolean.parseBoolean(value));
                    break;
                case "DEBUG_LEVEL":
                    // Long.parseLong throws NumberFormatException on non-numeric text, which stops
                    // the loop at this entry.
                    config.setDebugLevel(Long.parseLong(value));
                    break;
                case "API_KEY":
                    credentials.setApiKey(value);
                    config.setApiKey(value);
                    break;
                case "API_SECRET":
                    credentials.setApiSecret(value);
                    config.setClientSecret(value);
                    break;
                case "APPLICATION_ID":
                    credentials.setApplicationId(value);
                    config.setApplicationId(value);
                    break;
                case "GEOFENCE_UPDATE_TIME":
                    credentials.setGeofenceUpdateTime(Long.parseLong(value));
                    config.setGeofenceUpdateTime(Long.parseLong(value));
                    break;
                case "WIFI_UPDATE_TIME":
                    credentials.setWifiUpdateTime(Long.parseLong(value));
                    config.setWifiUpdateTime(Long.parseLong(value));
                    break;
                case "WIFI_ENTER_MIN_RSSI":
                    // The two RSSI limits only change the running settings; they are not copied
                    // into the saved credentials.
                    config.setWifiEnterMinRssi(Long.parseLong(value));
                    break;
                case "WIFI_MAX_RSSI":
                    config.setWifiMaxRssi(Long.parseLong(value));
                    break;
                case "BEACON_TTL":
                    credentials.setBeaconTtl(Long.parseLong(value));
                    config.setBeaconTtl(Long.parseLong(value));
                    break;
                case "FENCE_TTL":
                    credentials.setFenceTtl(Long.parseLong(value));
                    config.setFenceTtl(Long.parseLong(value));
                    break;
                case "WIFI_TTL":
                    credentials.setWifiTtl(Long.parseLong(value));
                    config.setWifiTtl(Long.parseLong(value));
                    break;
                case "TAG_TTL":
                    credentials.setTagTtl(Long.parseLong(value));
                    config.setTagTtl(Long.parseLong(value));
                    break;
                case "AUTH_SCOPE":
                    credentials.setAuthScope(value);
                    config.setAuthScope(value);
                    break;
                case "PROXIMITY_URI":
                    credentials.setProximityUri(value);
                    config.setProximityUri(value);
                    break;
                case "NFC_DOMAIN":
                    // The same value is stored under two names: nfcDomain in the credentials and
                    // domain in the live settings.
                    credentials.setNfcDomain(value);
                    config.setDomain(value);
                    break;
                case "HTTPS_SERVER":
                    credentials.setHttpsServer(value);
                    config.setHttpsServer(value);
                    break;
                case "API_SERVER":
                    credentials.setApiServer(value);
                    config.setApiHost(value);
                    break;
                case "WEBACTION_BASE_URL":
                    credentials.setWebActionBaseUrl(value);
                    config.setWebActionBaseUrl(value);
                    break;
                case "PACKAGE_NAME":
                    // Package name only changes the running settings and is not saved with the
                    // credentials.
                    config.setPackageName(value);
                    break;
            }
        }

        // The full map is persisted first and then reloaded, so the overrides applied to
        // ConfigurationHandler contain these values together with any keys persisted earlier. Only
        // after that are the credentials saved.
        ConfigStore.persistConfig(appContext, configCommands);
        ConfigurationHandler.getInstance().applyOverrides(ConfigStore.loadPersistedConfig(appContext));
        credentials.save(appContext);
    }

    // this function will examine the intent to see if it's a NFC intent, NFC messages will be listed in the
    // NdefMessage array which we can return here
    private NdefMessage[] getNdefMessages(Intent intent) {
        // Parse the intent
        NdefMessage[] msgs = null;
        // Null when the intent carries no NDEF message array.
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs != null) {
            // Each parcelable is cast to NdefMessage; an empty extra array gives an empty result,
            // which onResume checks for.
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
            }
        } else {
            // Unknown tag type
            byte[] empty = new byte[0];
            byte[] payload = empty;
            byte[] domain = empty;
            byte[] type = empty;
            // A tag without NDEF content still yields one message with a single TNF_UNKNOWN record
            // whose type, id and payload share the same empty array. Callers therefore never
            // receive null.
            NdefRecord r = new NdefRecord(NdefRecord.TNF_UNKNOWN, type, domain, payload);
            NdefMessage msg = new NdefMessage(new NdefRecord[]{r});
            msgs = new NdefMessage[]{msg};
        }
        // Either the messages from the intent in order, or the one placeholder message.
        return msgs;
    }

    // maps the transition state to an action code and passes the event on to startProximityAction
    private void notifyProximityEvent(Transition object, String uuid, int state, int eventId) {
        // Stays 0 for any Transition that is not a Beacon, Fence or WifiNetwork, and for beacon
        // states other than 1 to 4.
        int actionTaken = 0;

        // Beacon states are mapped one by one and not in order: 1 gives 10, 4 gives 11, 2 gives 12
        // and 3 gives 13.
        if (object instanceof Beacon) {
            if (state == 1) actionTaken = 10;
            if (state == 4) actionTaken = 11;
            if (state == 2) actionTaken = 12;
            if (state == 3) actionTaken = 13;
        } else if (object instanceof Fence) {
            // Fence codes are offset from the state, so state 2 gives 21.
            actionTaken = 19 + state;
        } else if (object instanceof WifiNetwork) {
            // Wi-Fi codes use offset 29, so state 1 gives 30 and state 3 gives 32.
            actionTaken = 29 + state;
        }

        // The object's own id is sent with the uuid and event id taken from the intent.
        startProximityAction(object.getId(), uuid, actionTaken, eventId);
    }

    @Override
    public void startProximityAction(int objectId, String uuid, int actionTaken, int eventId) {
        // A new EventSubmitTask is created for every event, because an AsyncTask-style task runs
        // its execute only once.
        new EventSubmitTask(this, eventId, actionTaken, objectId, uuid).execute();
    }

    /** A client that closes on the close URL and, once a page has loaded, runs the software-info script in it if asked. */
    private CloseUrlClient closeUrlClient(final boolean includeSWInfo) {
        // An anonymous subclass of CloseUrlClient, so the close-URL handling of the base client
        // stays in place.
        return new CloseUrlClient(this) {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // The base client's page-finished handling runs before the script is injected.
                super.onPageFinished(view, pageUrl);
                if (includeSWInfo) {
                    // The script is rebuilt and injected after every finished page, including
                    // pages reached by navigation inside the WebView.
                    String cmd = new SwInfoBuilder(appContext).buildScript();
                    view.evaluateJavascript(cmd, null);
                }
            }
        };
    }

    protected void runAsyncAction(Action action, String state, Serializable object) {
        // The task gets the action, state and object through its constructor and also a
        // two-element parameter array holding the action and a null.
        new ActionFetchTask(this, action, state, object).execute(new Action[]{action, null});
    }

    @Override
    protected void onResume() {
        // Dispatch happens on every resume, but the intent is cleared below, so returning from a
        // dialer, browser or permission dialog finds no intent and does nothing.
        super.onResume();

        // consume the intent so it is only processed once
        Intent incomingIntent = getIntent();
        // Clearing the stored intent makes each intent dispatch only once, even when the activity
        // resumes several times.
        setIntent(null);

        // The whole dispatch runs inside the try below. A missing extra, bad cast or failed parse
        // is only logged, and only when debug logging is on, and then the activity stays open.
        if (incomingIntent != null)
            try {
                // A null action or ACTION_MAIN skips all branches, and the activity is not
                // finished.
                if (incomingIntent.getAction() != null && !incomingIntent.getAction().equals(Intent.ACTION_MAIN)) {
                    if (incomingIntent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED)) {
                        // The tag id is kept even when the tag carries no usable URI record.
                        Tag tag = incomingIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                        tagId = tag.getId();

                        NdefMessage[] msgs = getNdefMessages(incomingIntent);
                        // Only an empty message array from the intent reaches this return; the
                        // placeholder path always gives one message.
                        if (msgs.length < 1) return;

                        // Only the first message is examined. An NdefMessage always holds at least
                        // one record, so records[0] exists.
                        NdefRecord[] records = msgs[0].getRecords();

                        NdefRecord firstRecord = records[0];

                        if (records.length > 1) {
                            secondRecord = records[1];
                        }

                        // a URI record carries the tag code in its last path segment
                        if (NdefUriRecord.isUriRecord(firstRecord)) {
                            NdefUriRecord incomingNDef = NdefUriRecord.parse(firstRecord);
                            // The tag code is the last path segment of the URI: for a URI ending
                            // in /t/AB12 the lookup receives "AB12".
                            new TagLookupTask(this).execute(incomingNDef.getUri().getLastPathSegment());
                        }

                        // Returns before the finish() at the end of the if-chain, so the activity
                        // stays open while the lookup task runs.
                        return;
                    } else if (incomingIntent.getAction().equals("application-scan-action")) {
                        // this will always return after this block
                        if (incomingIntent.hasExtra("code"))
                            new TagLookupTask(this).execute(incomingIntent.getStringExtra("code"));
                        // Without a code extra this branch does nothing, and it still returns
                        // without finishing.
                        return;
                    } else if (incomingIntent.getAction().equals("beacon")) {
                        if (ProximitySettings.debugLogging)
                            Log.d("ProximitySDK", "onResume: got intent beacon Action:");

                        // The beacon, uuid and state come from extras; the state defaults to 1
                        // when absent.
                        Beacon beacon = (Beacon) incomingIntent.getSerializableExtra("com.smartwhere.proximity.Beacon");
                        String uuid = incomingIntent.getStringExtra("uuid");
                        int state = incomingIntent.getIntExtra("state", 1);

                        // Without an Event extra nothing is reported and no action runs; only a
                        // debug line is written.
                        if (incomingIntent.hasExtra("com.smartwhere.proximity.Event")) {
                            final Event event = (Event) incomingIntent.getSerializableExtra("com.smartwhere.proximity.Event");
                            // The event is submitted first, and only then is the action performed;
                            // processAction may finish the activity.
                            notifyProximityEvent(beacon, uuid, state, event.getId());

                            processAction(String.valueOf(state), beacon, event.getAction());
                        } else {
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                        }
                        // Returning here skips the final finish(), so whether the activity closes
                        // is decided inside processAction.
                        return;
                    } else if (incomingIntent.getAction().equals("wifinetwork")) {
                        if (ProximitySettings.debugLogging)
                            Log.d("ProximitySDK", "onResume: got intent wifinetwork Action:");

                        // Same flow as the beacon branch, for a Wi-Fi network transition.
                        WifiNetwork wifi = (WifiNetwork) incomingIntent.getSerializableExtra("com.smartwhere.proximity.WifiNetwork");
                        String uuid = incomingIntent.getStringExtra("uuid");
                        int state = incomingIntent.getIntExtra("state", 1);

                        if (incomingIntent.hasExtra("com.smartwhere.proximity.Event")) {
                            final Event event = (Event) incomingIntent.getSerializableExtra("com.smartwhere.proximity.Event");
                            // notifyProximityEvent maps Wi-Fi states with offset 29.
                            notifyProximityEvent(wifi, uuid, state, event.getId());

                            processAction(String.valueOf(state), wifi, event.getAction());
                        } else {
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                        }
                        return;
                    } else if (incomingIntent.getAction().equals("fence")) {
                        if (ProximitySettings.debugLogging)
                            Log.d("ProximitySDK", "onResume: got intent fence Action:");

                        // Same flow again, for a geofence transition; fence states are mapped with
                        // offset 19.
                        Fence fence = (Fence) incomingIntent.getSerializableExtra("com.smartwhere.proximity.Fence");
                        String uuid = incomingIntent.getStringExtra("uuid");
                        int state = incomingIntent.getIntExtra("state", 1);

                        if (incomingIntent.hasExtra("com.smartwhere.proximity.Event")) {
                            final Event event = (Event) incomingIntent.getSerializableExtra("com.smartwhere.proximity.Event");
                            notifyProximityEvent(fence, uuid, state, event.getId());
                            processAction(String.valueOf(state), fence, event.getAction());
                        } else {
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "onResume: intent doesn't contain the event");
                        }
                        return;
                    } else if (incomingIntent.getAction().equals("proximity-notification")) {
                        if (ProximitySettings.debugLogging)
                            Log.d("ProximitySDK", "onResume: got intent proximity notification");

                        // Unlike the three branches above, the event here is taken from the
                        // notification object, not from a separate extra.
                        ProximityNotification notification = (ProximityNotification) incomingIntent.getSerializableExtra("proximityNotification");
                        Event event = notification.getEvent();

                        // The proximity object is cast to Transition for the event report but
                        // passed uncast to processAction, which checks its concrete type itself.
                        notifyProximityEvent((Transition) notification.getProximityObject(), notification.getUUID().toString(), notification.getState(), event.getId());
                        processAction(String.valueOf(notification.getState()), notification.getProximityObject(), notification.getEvent().getAction());

                        return;
                    } else if (incomingIntent.getAction().equals("proximity-permission-request")) {
                        // finish when permission is already granted, the platform has no runtime permissions
                        // or no request reason was passed along
                        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                || !incomingIntent.hasExtra("proximity-permission-request-reason")) {
                            // finish() does not leave this method, so the reason handling below
                            // still runs after it.
                            finish();
                        }

                        String requestReason = incomingIntent.getStringExtra("proximity-permission-request-reason");
                        String sinceLastRequest = incomingIntent.getStringExtra("proximity-permission-time-since-last-request");
                        // The time since the last request arrives as a string; non-numeric or
                        // missing text throws into the catch below.
                        long sinceLastRequestLong = Long.valueOf(sinceLastRequest);

                        if (ProximitySettings.debugLogging)
                            Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: " + requestReason);

                        if (ProximitySettings.debugLogging)
                            Log.d("ProximitySDK", "onResume: proximity-permission-time-since-last-request: " + sinceLastRequest);

                        // Each reason is compared ignoring case. Paths that only log fall out of
                        // this chain to the finish() near the end of onResume.
                        if (requestReason.equalsIgnoreCase("user-revoked")) {
                            // the user revoked permission, so don't prompt again right away
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: Don't request because the user just revoked permission");
                        } else if (requestReason.equalsIgnoreCase("user-denied")) {
                            // the user denied permission before; check whether 'never ask again' was chosen
                            // or the permission request dialog may be shown again
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // the dialog may be shown again, so check the cooldown
                                if (sinceLastRequestLong > ProximitySettings.getPermissionInterval()) {
                                    // Requests only after the cooldown: with an interval of 3600,
                                    // a value of 4000 asks again and 3000 only logs and finishes.
                                    ActivityCompat.requestPermissions(this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            REQ_LOCATION_PERMISSION);
                                    // Returning keeps the activity alive for
                                    // onRequestPermissionsResult, which stores the result and
                                    // finishes.
                                    return;
                                } else {
                                    if (ProximitySettings.debugLogging)
                                        Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: Don't request because it's inside of the interval");
                                }
                            } else {
                                if (ProximitySettings.debugLogging)
                                    Log.d("ProximitySDK", "onResume: proximity-permission-request-reason: User requested to never be asked again...");
                            }
                        } else if (requestReason.equalsIgnoreCase("unknown") || requestReason.equalsIgnoreCase("first-request")) {
                            // unknown or first request: ask right away
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQ_LOCATION_PERMISSION);
                            // Unknown and first-request reasons ask immediately, with no cooldown
                            // check.
                            return;
                        } else {
                            // Any other reason returns without finishing, so the activity stays
                            // open.
                            return;
                        }
                    } else if (incomingIntent.getAction().equals("proximity-service-configuration")) {
                        if (ProximitySettings.debugLogging)
                            Log.i("ProximitySDK", "Config Command received");

                        // A missing extra gives null, which fails the instanceof test and takes
                        // the else path.
                        Object o = incomingIntent.getSerializableExtra("proximity-service-configuration");
                        if (o instanceof HashMap) {
                            applyConfiguration((HashMap) o);
                        } else {
                            // The else path still handles the clearValues and configValues extras,
                            // so those work without a map extra.
                            Logger.logError(appContext, "ProximitySDK", "PROXIMITY_SERVICE_CONFIGURATION: Not hashmap.");

                            // Clearing happens before the new values are persisted, so the values
                            // below replace the old runtime config.
                            if (incomingIntent.getBooleanExtra("clearValues", false)) {
                                Logger.logError(appContext, "ProximitySDK", "Clearing runtime config.");
                                ConfigStore.clearRuntimeConfig(appContext);
                            }

                            // A flat array of alternating keys and values: {"A","1","B","2"}
                            // becomes {A=1, B=2}.
                            String[] configValues = incomingIntent.getStringArrayExtra("configValues");
                            if (configValues != null) {
                                // An odd length is rejected as a whole; no pair from it is stored.
                                if (configValues.length % 2 == 0) {
                                    HashMap configMap = new HashMap<String, String>();
                                    for (int i = 0; i < configValues.length; i += 2) {
                                        configMap.put(configValues[i], configValues[i + 1]);
                                    }

                                    // Unlike applyConfiguration, these pairs are only persisted
                                    // and applied as overrides; ProximitySettings and
                                    // SwCredentials are not updated directly.
                                    ConfigStore.persistConfig(appContext, configMap);
                                    ConfigurationHandler.getInstance().applyOverrides(ConfigStore.loadPersistedConfig(appContext));
                                } else {
                                    Logger.logError(appContext, "ProximitySDK", "Unmatched key/value combination");
                                }
                            }
                        }
                    } else {
                        // Unrecognised actions return without finishing.
                        return;
                    }

                    // Reached only by the permission branch when no request was made and by the
                    // configuration branch.
                    finish();
                }

            } catch (Exception ex) {
                // The activity is not finished after an exception, so it stays on screen.
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "onResume: No action. Exception: " + ex.getMessage());
            }
    }

    /**
     * Static and independent of activity state. It chooses the app's own deep link when that
     * package is installed and otherwise the plain web URL.
     */
    public static Intent buildFacebookIntent(PackageManager pm, String facebookUrl) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is
            // what selects the fallback.
            pm.getPackageInfo("com.facebook.katana", 0);
            String fbWebUrl = "fb://facewebmodal/f?href=" + facebookUrl;
            return new Intent(Intent.ACTION_VIEW, Uri.parse(fbWebUrl));
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
        }
    }

    /**
     * Used by both requestPermissions calls in onResume, and checked again here so that results
     * for other codes are ignored.
     */
    private static final int REQ_LOCATION_PERMISSION = 99;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ProximitySettings.debugLogging) Log.d("ProximitySDK", "onRequestPermissionsResult: ");

        if (requestCode == REQ_LOCATION_PERMISSION) {
            // Indexes grantResults in step with the permissions array.
            int i = 0;
            for (String perm : permissions) {
                // The first fine-location entry decides the result, and no later entries are read.
                if (perm.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int granted = grantResults[i];

                    if (ProximitySettings.debugLogging) {
                        Log.d("ProximitySDK", "onRequestPermissionsResult: Location fine permission: " + granted);
                    }

                    // The outcome is reported through ProximityControl, which receives this
                    // activity as the context.
                    if (granted == PackageManager.PERMISSION_GRANTED) {
                        // Permission granted
                        ProximityControl.setPermissionRequestResult(this, true);
                    } else {
                        // Permission denied
                        ProximityControl.setPermissionRequestResult(this, false);
                    }
                    // Finishing here closes the activity that onResume kept open while the dialog
                    // was shown.
                    finish();
                    return;
                }
                // Advanced only for entries that don't match. If the arrays are empty, as when the
                // request is cancelled, nothing is stored and the activity stays open.
                i++;
            }
        }
    }

    // interprets the action and starts the matching intent, view or task
    @Override
    public void processAction(String state, Object object, Action newAction) {
        if (ProximitySettings.debugLogging)
            Log.d("ProximitySDK", "processAction: type: " + newAction.getType());

        // Cases that break fall to the finish() at the end; cases that return leave the activity
        // open.
        int type = newAction.getType();

        switch (type) {
            // Type 1 views any URI. With no app to open it, startActivity throws
            // ActivityNotFoundException to the caller, and finish() is skipped.
            case 1: {
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: uri: " + newAction.getValue("uri"));

                Intent open1 = new Intent(android.content.Intent.ACTION_VIEW);

                open1.setData(Uri.parse(newAction.getValue("uri")));

                startActivity(open1);

                break;
            }
            case 2: {
                // ACTION_DIAL only pre-fills the dialer and places no call, so no call permission
                // is needed.
                Intent open2 = new Intent(Intent.ACTION_DIAL);
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: number: " + newAction.getValue("number"));

                open2.setData(Uri.parse("tel:" + newAction.getValue("number")));

                startActivity(open2);

                break;
            }
            case 3: {
                Intent open3 = new Intent(android.content.Intent.ACTION_VIEW);

                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: number: " + newAction.getValue("number"));
                // The sms body is taken from the action's subject value.
                open3.setData(Uri.parse("sms:" + newAction.getValue("number")));
                open3.putExtra("sms_body", newAction.getValue("subject"));
                startActivity(open3);

                break;
            }
            case 5: {
                String toemail, ccemail;

                // A missing to or cc value becomes an empty string, so both extras are always
                // one-element arrays.
                toemail = (newAction.getValue("to") != null) ? newAction.getValue("to") : "";
                ccemail = (newAction.getValue("cc") != null) ? newAction.getValue("cc") : "";

                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: to: " + newAction.getValue("to"));
                String subject = newAction.getValue("subject");
                String message = newAction.getValue("message");

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // This MIME type is set in place of a data URI.
                emailIntent.setType("vnd.android.cursor.item/email");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toemail});
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{ccemail});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                startActivity(emailIntent);
                break;
            }
            case 6: {
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: contact_id: " + newAction.getValue("contact_id"));
                // Returns without finishing; the download task gets this activity and the contact
                // id.
                new VcardDownloadTask(this).execute(newAction.getValue("contact_id"));

                return;
            }
            case 8: {
                // check for permission for location services, if it's been granted we can do wifi, otherwise we skip
                // wifi
                if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Without fine location permission the manager is not fetched, and Wi-Fi setup
                    // is skipped unless an earlier call already set the field.
                    wifiManager = (WifiManager) appContext.getSystemService(WIFI_SERVICE);
                }

                if (wifiManager != null) {

                    String ssid = newAction.getValue("ssid");
                    String password = newAction.getValue("password");
                    String security = newAction.getValue("security");

                    if (ProximitySettings.debugLogging)
                        Log.d("ProximitySDK", "processAction: ssid: " + newAction.getValue("ssid"));

                    boolean networkFound = false;

                    // The saved network list is fetched twice; the null check covers a null list.
                    if (wifiManager.getConfiguredNetworks() != null) for (WifiConfiguration currentNetwork : wifiManager.getConfiguredNetworks()) {
                        // The saved SSID must equal the action's value exactly as given. Every
                        // matching entry gets the new key, and any match stops a new network from
                        // being added.
                        if (currentNetwork.SSID.equals(ssid)) {
                            currentNetwork.SSID = ssid;
                            currentNetwork.preSharedKey = "\"" + password + "\"";
                            wifiManager.updateNetwork(currentNetwork);
                            networkFound = true;
                        }
                    }

                    if (!networkFound) {
                        WifiConfiguration wc = new WifiConfiguration();
                        wc.SSID = ssid;
                        WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiConfiguration wfc = new WifiConfiguration();
                        // A new configuration stores the SSID wrapped in double quotes.
                        wfc.SSID = "\"" + ssid + "\"";

                        // Marks the network as hidden, so the device scans for it by name.
                        wfc.hiddenSSID = true;

                        // A security value that is non-empty and parses to a nonzero integer picks
                        // the WEP branch: "1" is WEP, while "0", "" or null give WPA-PSK.
                        // Non-numeric text throws.
                        if (security != null && !security.equals("") && Integer.valueOf(security) != 0) {
                            // Wep security to be used
                            wfc.status = WifiConfiguration.Status.DISABLED;
                            wfc.priority = 40;
                            wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                            wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                            wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                            // The password goes quoted into WEP key slot 0, which is also set as
                            // the transmit key index.
                            wfc.wepKeys[0] = "\"" + password + "\"";
                            wfc.wepTxKeyIndex = 0;

                            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                            //force enable
                            wm.setWifiEnabled(true);
                            // addNetwork returns -1 on failure, and enableNetwork with -1 then
                            // returns false; both results are only logged.
                            int netId = wfMgr.addNetwork(wfc);
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "add Network returned " + netId);
                            // Only the WEP branch calls saveConfiguration before enabling.
                            boolean b = wfMgr.saveConfiguration();
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "saveConfiguration returned " + b);
                            boolean b2 = wfMgr.enableNetwork(netId, true);
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "enableNetwork returned " + b2);
                        } else {
                            // WPA pre-shared key security
                            wfc.preSharedKey = "\"" + password + "\"";
                            // The WPA branch uses the quoted password as pre-shared key and allows
                            // only the RSN protocol.
                            wfc.status = WifiConfiguration.Status.ENABLED;
                            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                            wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                            wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                            wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                            wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                            int netId = wfMgr.addNetwork(wfc);
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "add Network returned " + netId);
                            boolean b = wfMgr.enableNetwork(netId, true);
                            if (ProximitySettings.debugLogging)
                                Log.d("ProximitySDK", "enableNetwork returned " + b);
                        }
                    }
                }
                // Finishes whether or not a network was added.
                break;
            }
            case 16: {
                String def_page;

                // def_page carries inline HTML rather than a URL.
                def_page = newAction.getValue("def_page");
                boolean includeSWInfo = Boolean.parseBoolean(newAction.getValue("includeSWInfo"));

                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: def_page: " + newAction.getValue("def_page"));

                // show the page in the webview
                if (def_page.length() > 1) {
                    // The WebView becomes the content view before it is configured and loaded.
                    setContentView(webView);

                    webView.getSettings().setJavaScriptEnabled(true);

                    // The chrome client gets this activity twice, as the activity and as the
                    // listener.
                    webView.setWebChromeClient(new ProgressChromeClient(this, this));
                    webView.setWebViewClient(closeUrlClient(includeSWInfo));
                    // The base URL lets relative links in the inline HTML resolve against
                    // ProximitySettings.baseUrl; about:blank is the history URL.
                    webView.loadDataWithBaseURL(ProximitySettings.baseUrl, def_page, "text/html", "UTF-8", "about:blank");
                    // Returns so the page stays on screen; Back then walks the WebView history
                    // before finishing.
                    return;
                }
                break;
            }
            // Both branches return, so this case never falls through into case 11 below.
            case 9: {
                //Open the app
                String packageName = newAction.getValue("android");
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: name: " + newAction.getValue("android"));

                // When the target is this app, the action is broadcast locally with its state
                // instead of opening the store.
                if (packageName.equals(getPackageName())) {
                    // app already open
                    Intent actionIntent = new Intent("application-launch-action");
                    actionIntent.putExtra("state", state);
                    actionIntent.putExtra("action", newAction);
                    // send the intent to the application to handle the custom intent
                    LocalBroadcastManager.getInstance(this).sendBroadcast(actionIntent);
                    return;
                } else {
                    Intent open9 = new Intent(android.content.Intent.ACTION_VIEW);
                    String eventType = "unknown";
                    String eventNum = "unknown";
                    if (object instanceof Beacon) {
                        eventNum = String.valueOf(((Beacon) object).getId());
                        eventType = "beacon";
                    } else if (object instanceof Fence) {
                        eventNum = String.valueOf(((Fence) object).getId());
                        eventType = "geofence";
                    } else if (object instanceof ServerTag) {
                        eventNum = String.valueOf(((ServerTag) object).getUnique_chars());
                        eventType = "tag";
                    } else if (object instanceof WifiNetwork) {
                        eventNum = String.valueOf(((WifiNetwork) object).getId());
                        eventType = "wifi";
                    }
                    // the referrer names the object which triggered the launch
                    open9.setData(Uri.parse("market://details?id=" + packageName + "&referrer=" + eventType + "_" + eventNum));

                    // Returns without finishing; with no store app installed, startActivity throws
                    // to the caller.
                    startActivity(open9);
                    return;
                }
            }
            case 11: {
                //Open Foursquare details
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: venue: " + newAction.getValue("venue"));
                // Opens the venue page by URL and returns without finishing.
                Intent open11 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://m.foursquare.com/venue/" + newAction.getValue("venue")));
                startActivity(open11);

                return;
            }
            case 14: {
                //Open youtube video
                String id = newAction.getValue("id");
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: id: " + newAction.getValue("id"));
                // The vnd.youtube scheme opens the app when it is installed;
                // ActivityNotFoundException switches to the web watch URL.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("vnd.youtube:" + id)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/watch?v="
                                    + id)));
                }

                break;
            }
            case 13: {
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: name: " + newAction.getValue("name"));
                try {
                    Intent open13 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + newAction.getValue("name")));
                    // NO_HISTORY keeps the launched screen out of the back stack.
                    open13.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(open13);
                } catch (Exception e) {
                    //Fall back to url for twitter.
                    Intent open14 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + newAction.getValue("name")));

                    startActivity(open14);
                }
                break;
            }
            case 12:
            case 0: {
                // Types 12 and 0 share this path: the URL is shown in the embedded WebView with
                // JavaScript on.
                String url = newAction.getValue("url");

                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: url: " + url);
                boolean includeSWInfo = Boolean.parseBoolean(newAction.getValue("includeSWInfo"));

                // An invalid URL is not loaded, and the action falls to finish().
                if (UrlValidator.isValid(url)) {
                    setContentView(webView);
                    webView.setWebViewClient(closeUrlClient(includeSWInfo));
                    webView.getSettings().setJavaScriptEnabled(true);

                    webView.loadUrl(url);
                    // Returns so the loaded page stays on screen.
                    return;
                }
                break;
            }
            case 126: {
                // The object must be Serializable, or the cast throws ClassCastException to the
                // caller.
                runAsyncAction(newAction, state, (Serializable) object);
                return;
            }
            case 127:
                // custom action
                Class targetActivity = null;

                // An empty activity name skips the class lookup, and a name that can't be found
                // leaves targetActivity null; both cases take the broadcast path below.
                if (!ProximitySettings.customActivityName.equals(""))
                    try {
                        targetActivity = Class.forName(ProximitySettings.customActivityName);
                    } catch (ClassNotFoundException e) {
                        if (ProximitySettings.debugLogging)
                            Log.e("ProximitySDK", "custom action target activity: " + e.getMessage());
                    }

                // With a target activity, the object's name/value properties go as string extras
                // into an explicit intent, with NO_HISTORY set and action
                // "custom-proximity-action".
                if (targetActivity != null) {
                    Intent customIntent;
                    if (object instanceof Beacon) {
                        Beacon thisBeacon = (Beacon) object;
                        customIntent = new Intent(getApplicationContext(), targetActivity);
                        customIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        customIntent.setAction("custom-proximity-action");

                        customIntent.putExtra("object_type", "beacon");
                        // Each property name becomes an extra key, so a later pair with the same
                        // name overwrites an earlier one.
                        for (final NameValuePair pair : thisBeacon.getBeaconProperties()) {
                            // Attach the existing name value pairs
                            customIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else if (object instanceof ServerTag) {
                        ServerTag thisTag = (ServerTag) object;
                        customIntent = new Intent(getApplicationContext(), targetActivity);
                        customIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        customIntent.setAction("custom-proximity-action");

                        customIntent.putExtra("object_type", "tag");
                        for (final NameValuePair pair : thisTag.getTagProperties()) {
                            // Attach the existing name value pairs
                            customIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else if (object instanceof Fence) {
                        Fence thisFence = (Fence) object;
                        customIntent = new Intent(getApplicationContext(), targetActivity);
                        customIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        customIntent.setAction("custom-proximity-action");

                        customIntent.putExtra("object_type", "fence");
                        for (final NameValuePair pair : thisFence.getFenceProperties()) {
                            // Attach the existing name value pairs
                            customIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else if (object instanceof WifiNetwork) {
                        WifiNetwork thisAP = (WifiNetwork) object;
                        customIntent = new Intent(getApplicationContext(), targetActivity);
                        customIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        customIntent.setAction("custom-proximity-action");

                        customIntent.putExtra("object_type", "wifi");
                        for (final NameValuePair pair : thisAP.getWifiProperties()) {
                            // Attach the existing name value pairs
                            customIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else {
                        // Any other object type breaks here with nothing started, and the method
                        // finishes.
                        break;
                    }

                    // State and action are added after the properties, so they replace any
                    // property named "state" or "action".
                    customIntent.putExtra("state", state);
                    customIntent.putExtra("action", newAction);

                    startActivity(customIntent);
                } else {

                    // Without a target activity, the same extras go out as a local broadcast,
                    // which only reaches receivers in this app's process.
                    Intent actionIntent;

                    if (object instanceof Beacon) {
                        Beacon thisBeacon = (Beacon) object;
                        actionIntent = new Intent("custom-proximity-action");
                        actionIntent.putExtra("object_type", "beacon");
                        for (final NameValuePair pair : thisBeacon.getBeaconProperties()) {
                            // Attach the existing name value pairs
                            actionIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else if (object instanceof ServerTag) {
                        ServerTag thisTag = (ServerTag) object;
                        actionIntent = new Intent("custom-proximity-action");
                        actionIntent.putExtra("object_type", "tag");
                        for (final NameValuePair pair : thisTag.getTagProperties()) {
                            // Attach the existing name value pairs
                            actionIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else if (object instanceof Fence) {
                        Fence thisFence = (Fence) object;

                        actionIntent = new Intent("custom-proximity-action");
                        actionIntent.putExtra("object_type", "fence");
                        for (final NameValuePair pair : thisFence.getFenceProperties()) {
                            // Attach the existing name value pairs
                            actionIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else if (object instanceof WifiNetwork) {
                        WifiNetwork thisAP = (WifiNetwork) object;
                        actionIntent = new Intent("custom-proximity-action");
                        actionIntent.putExtra("object_type", "wifi");
                        for (final NameValuePair pair : thisAP.getWifiProperties()) {
                            // Attach the existing name value pairs
                            actionIntent.putExtra(pair.getName(), pair.getValue());
                        }
                    } else {
                        // Any other object type breaks without sending a broadcast, and the method
                        // finishes.
                        break;
                    }

                    actionIntent.putExtra("state", state);
                    actionIntent.putExtra("action", newAction);
                    // send the intent to the application to handle the custom intent
                    LocalBroadcastManager.getInstance(this).sendBroadcast(actionIntent);
                }
                // Both custom paths finish the activity afterwards.
                break;
            case 10: {
                //Open Facebook Page
                if (ProximitySettings.debugLogging)
                    Log.d("ProximitySDK", "processAction: id: " + newAction.getValue("id"));
                // The app-or-web choice is made by buildFacebookIntent using the package manager.
                Intent open15 = buildFacebookIntent(appContext.getPackageManager(), "https://www.facebook.com/" + newAction.getValue("id"));
                startActivity(open15);
                break;
            }
            default:
                // Unknown action types return without finishing, so the activity stays open.
                return;
        }
        // Reached by every case that breaks rather than returns.
        finish();
    }

}
