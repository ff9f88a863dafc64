package com.aldavio.sdk.core.internal;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalActivationClient;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.SignalService;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.tasks.ActivationRulesTask;
import com.aldavio.sdk.core.internal.tasks.EventsTask;
import com.aldavio.sdk.core.internal.tasks.HTTPTask;
import com.aldavio.sdk.core.internal.tasks.RegisterDeviceTask;
import com.aldavio.sdk.core.internal.tasks.TaskResult;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.internal.util.SonicCodeHistory;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationInternal;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalAnalyticsInfo;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.core.objects.SignalEvent;
import com.j256.ormlite.dao.Dao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The SDK's state: API key and registration (access and secret keys, licence), heard codes matched to the
 * stored activation rules, activations, analytics events and the user's opt-out.
 */
public class SignalInternal extends Signal implements Constants, HTTPTask.HTTPTaskListener {

    private static final String TAG = "SignalInternal";
    private static final String SDK_VERSION = "1.0";
    private static SignalInternal gInstance = null;

    private Context mContext;
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private boolean mForeground = false;
    private SignalActivationClient mActivationClient;
    private SharedPreferences mPrefs;
    private final SonicCodeHistory mCodeHistory = new SonicCodeHistory(SIGNAL_HEARD_REPORT_CODE_TIMEOUT);
    private boolean mSendingEvents = false;

    protected SignalInternal() {
    }

    public static SignalInternal getInternal() {
        if (gInstance == null) {
            synchronized (SignalInternal.class) {
                if (gInstance == null) {
                    gInstance = new SignalInternal();
                }
            }
        }
        return gInstance;
    }

    @Override
    public synchronized boolean initialize(Activity activity, Context context, String apiKey) {
        if (context == null || apiKey == null || apiKey.length() == 0) {
            Log.e(TAG, "Signal needs a context and an API key");
            return false;
        }
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREF_FILE_NAME_CORE, Context.MODE_PRIVATE);
        if (activity != null) {
            mActivity = new WeakReference<>(activity);
            mForeground = true;
        }
        if (!apiKey.equals(mPrefs.getString(PREF_APPLICATION_GUID, null))) {
            // another key: its registration and licence state don't carry over
            mPrefs.edit().remove(PREF_ACCESS_KEY).remove(PREF_SECRET_KEY).remove(PREF_DEVELOPER_MODE).remove(PREF_DISABLED)
                    .remove(PREF_USE_NOTICE_AND_CHOICE).putString(PREF_APPLICATION_GUID, apiKey).commit();
        }
        return true;
    }

    @Override
    public void start() {
        if (mContext == null || mPrefs.getBoolean(PREF_DISABLED, false)) {
            return;
        }
        if (isRegistered()) {
            onRegistered();
        } else {
            new RegisterDeviceTask(mContext, this).start(mPrefs.getString(PREF_APPLICATION_GUID, null), getDeviceId(mContext));
        }
    }

    private void onRegistered() {
        if (mPrefs.getBoolean(PREF_DEVELOPER_MODE, true)) {
            showLicenseNotification();
        }
        new ActivationRulesTask(mContext, this).start(mPrefs.getString(PREF_APPLICATION_GUID, null), getDeviceId(mContext));
        if (!isUserOptedOut()) {
            mContext.startService(new Intent(mContext, SignalService.class));
        }
        sendEvents();
    }

    /** The content API registered this device: keep its keys and what its licence allows. */
    public void didRegister(JSONObject registration) throws Exception {
        mPrefs.edit()
                .putString(PREF_ACCESS_KEY, registration.getString("accessKey"))
                .putString(PREF_SECRET_KEY, registration.getString("secretKey"))
                .putBoolean(PREF_DEVELOPER_MODE, !registration.optBoolean("deploymentLicense", false))
                .putBoolean(PREF_USE_NOTICE_AND_CHOICE, registration.optBoolean("useNoticeAndChoice", false))
                .commit();
    }

    /** The content API refused the API key. */
    public void disable() {
        mPrefs.edit().putBoolean(PREF_DISABLED, true).commit();
    }

    private void showLicenseNotification() {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Signal developer mode")
                .setContentText("This app has no Signal deployment licence")
                .build();
        manager.notify(LICENSE_NOTIFICATION_ID, notification);
    }

    @Override
    public void onTaskComplete(TaskResult result, Context context) {
        if (result == null) {
            return;
        }
        switch (result.getTask().getRequestCode()) {
            case REQ_REGISTER_DEVICE:
                if (result.isSuccess()) {
                    onRegistered();
                }
                break;
            case REQ_EVENTS:
                mSendingEvents = false;
                if (result.isSuccess()) {
                    sendEvents();
                }
                break;
            default:
                break;
        }
    }

    /** A code was heard: unless it repeats, report it and activate the content of its active rules. */
    public void heardCode(SignalCodeHeard code) {
        if (mContext == null || isUserOptedOut() || mPrefs.getBoolean(PREF_DISABLED, false)) {
            return;
        }
        if (mCodeHistory.hasHeardCodeAlready(code)) {
            Log.v(TAG, "Dropping repeated code " + code.getBeaconCode());
            return;
        }
        recordEvent(SignalEvent.createSignalHeard(analyticsInfo(), code.getBeaconCode(), code.getSignalType(), code.getRssi()));
        SignalIntent heard = new SignalIntent(mContext, SignalIntent.ACTION_SIGNAL_HEARD);
        heard.putExtra("com.aldavio.sdk.EXTRA_CHANNEL_CODE", code);
        mContext.sendBroadcast(heard);

        ArrayList<SignalActivation> activations = new ArrayList<>();
        for (SignalActivationRule rule : nextRulePerProgram(SignalActivationRule.getActiveActivationRulesWithCode(code.getBeaconCode()))) {
            SignalActivation activation = createActivation(rule);
            if (mActivationClient != null && Boolean.FALSE.equals(mActivationClient.canActivateContent(this, activation))) {
                continue;
            }
            activatedContent(activation);
            activations.add(activation);
        }
        if (!activations.isEmpty()) {
            SignalIntent received = new SignalIntent(mContext, SignalIntent.ACTION_ACTIVATIONS_RECEIVED);
            received.putParcelableArrayListExtra("activations", activations);
            mContext.sendBroadcast(received);
        }
    }

    /** Rules come ordered by program and sequence number: each program activates the one after its last. */
    private List<SignalActivationRule> nextRulePerProgram(List<SignalActivationRule> rules) {
        List<SignalActivationRule> chosen = new ArrayList<>();
        SignalActivationRule first = null;
        SignalActivationRule next = null;
        int last = -1;
        for (SignalActivationRule rule : rules) {
            if (first == null || first.getProgramId() != rule.getProgramId()) {
                if (first != null) {
                    chosen.add(next != null ? next : first);
                }
                first = rule;
                next = null;
                last = SignalActivationInternal.lastActivatedSequenceNumberForProgramId(rule.getProgramId());
            }
            if (next == null && rule.getSequenceNumber() > last) {
                next = rule;
            }
        }
        if (first != null) {
            chosen.add(next != null ? next : first);
        }
        return chosen;
    }

    private SignalActivation createActivation(SignalActivationRule rule) {
        long now = System.currentTimeMillis();
        SignalActivation activation = new SignalActivation();
        activation.setBeaconCode(rule.getBeaconCode());
        activation.setProgramId(rule.getProgramId());
        activation.setProgramParentId(rule.getProgramParentId());
        activation.setContentId(rule.getContentId());
        activation.setContentType(rule.getContentType());
        activation.setSequenceNumber(rule.getSequenceNumber());
        activation.setFieldsString(rule.getFieldsString());
        activation.setStartDate(now);
        String ttl = rule.getField(SignalActivationRule.FIELD_TTL);
        activation.setEndDate(ttl != null ? now + TimeUnit.SECONDS.toMillis(Long.parseLong(ttl)) : rule.getEndDate());
        return activation;
    }

    /** Stores the activation and reports it. */
    public void activatedContent(SignalActivation activation) {
        SignalActivationInternal.insertIntoDatabase(activation);
        recordEvent(SignalEvent.createActivation(analyticsInfo(), activation.getBeaconCode(), activation.getProgramId(), activation.getContentId()));
    }

    private SignalAnalyticsInfo analyticsInfo() {
        return new SignalAnalyticsInfo(mPrefs.getString(PREF_APPLICATION_GUID, null), getDeviceId(mContext), null, null,
                isForeground(), null, mPrefs.getString(PREF_CUSTOMER_IDENTIFIER, null));
    }

    private void recordEvent(SignalEvent event) {
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper != null) {
                databaseHelper.getEventDao().create(event);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to store event", e);
        } finally {
            DatabaseHelper.release();
        }
        sendEvents();
    }

    /** Sends the events not sent yet, one batch at a time. */
    private synchronized void sendEvents() {
        if (mSendingEvents || !isRegistered()) {
            return;
        }
        List<SignalEvent> unsent = null;
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            if (databaseHelper != null) {
                unsent = databaseHelper.getEventDao().queryBuilder().where().isNull("sentAt").query();
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to read events", e);
        } finally {
            DatabaseHelper.release();
        }
        if (unsent != null && !unsent.isEmpty()) {
            mSendingEvents = true;
            new EventsTask(mContext, this).start(unsent);
        }
    }

    /** The content API took these events. */
    public void didSendEvents(List<SignalEvent> events) throws Exception {
        DatabaseHelper databaseHelper = DatabaseHelper.get();
        try {
            Dao<SignalEvent, Long> dao = databaseHelper.getEventDao();
            for (SignalEvent event : events) {
                event.setSentAt(new Date());
                dao.update(event);
            }
        } finally {
            DatabaseHelper.release();
        }
    }

    @Override
    public void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> needed = new ArrayList<>();
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        for (String permission : wanted) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (!needed.isEmpty()) {
            activity.requestPermissions(needed.toArray(new String[0]), 0);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        mForeground = false;
        if (mActivationClient != null) {
            mActivationClient.onActivityPause(this, activity);
        }
    }

    @Override
    public void onActivityResume(Activity activity) {
        mActivity = new WeakReference<>(activity);
        mForeground = true;
        if (mActivationClient != null) {
            mActivationClient.onActivityResume(this, activity);
        }
    }

    public boolean isForeground() {
        return mForeground;
    }

    @Override
    public Activity getActivity() {
        return mActivity.get();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getDeviceId(Context context) {
        String deviceId = mPrefs.getString(PREF_REGISTRATION_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            mPrefs.edit().putString(PREF_REGISTRATION_ID, deviceId).commit();
        }
        return deviceId;
    }

    public boolean isRegistered() {
        return getAccessKey() != null && getSecretKey() != null;
    }

    public String getAccessKey() {
        return mPrefs == null ? null : mPrefs.getString(PREF_ACCESS_KEY, null);
    }

    public String getSecretKey() {
        return mPrefs == null ? null : mPrefs.getString(PREF_SECRET_KEY, null);
    }

    @Override
    public List<SignalActivation> getAllActiveContent() {
        return SignalActivationInternal.activeActivations();
    }

    @Override
    public void setActivationClient(SignalActivationClient client) {
        mActivationClient = client;
    }

    @Override
    public void engagedContent(SignalActivation activation) {
        recordEvent(SignalEvent.createActivationEngaged(analyticsInfo(), activation.getBeaconCode(), activation.getProgramId(), activation.getContentId()));
    }

    @Override
    public void userActionOnContent(SignalActivation activation, SignalUserActionType type) {
        recordEvent(SignalEvent.createUserAction(analyticsInfo(), activation.getBeaconCode(), activation.getProgramId(), activation.getContentId(), type.name()));
    }

    @Override
    public void customActionOnContent(SignalActivation activation, String tag) {
        recordEvent(SignalEvent.createCustomAction(analyticsInfo(), activation.getBeaconCode(), activation.getProgramId(), activation.getContentId(), tag));
    }

    @Override
    public boolean isUserOptedOut() {
        return mPrefs != null && (mPrefs.getBoolean(PREF_OPT_OUT, false) || System.currentTimeMillis() < mPrefs.getLong(PREF_OPT_IN_DATE, 0));
    }

    @Override
    public boolean getNoticeAndChoice() {
        return mPrefs != null && mPrefs.getBoolean(PREF_USE_NOTICE_AND_CHOICE, false);
    }

    @Override
    public void userOptOut() {
        mPrefs.edit().putBoolean(PREF_OPT_OUT, true).commit();
        mContext.stopService(new Intent(mContext, SignalService.class));
    }

    @Override
    public void userOptOutOneHour() {
        mPrefs.edit().putLong(PREF_OPT_IN_DATE, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)).commit();
        mContext.stopService(new Intent(mContext, SignalService.class));
    }

    /** Activation rules arrived: content they show is pre-downloaded into the cache. */
    public void didReceiveActivationRules(List<SignalActivationRule> rules) {
        new SignalActivationRule().deleteAll();
        for (SignalActivationRule rule : rules) {
            rule.insertIntoDatabase();
        }
        SignalCacheInternal.getInternal().downloadMultiple(rules, null);
    }
}
