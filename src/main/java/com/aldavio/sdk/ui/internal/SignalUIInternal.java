/*
 * Keeps a single UI layer that turns content activations from the core Signal instance into
 * proximity card dialogs, web-view or external-app launches, and system notifications. initialize
 * stores the context, client and resources class and registers this object as the activation
 * client, after which didReceiveActivations routes each activation by content type. Tapped
 * notifications come back as launch intents carrying string extras; onActivityResume passes the
 * activity's intent to processIntent, which rebuilds the activation and shows its card. The card
 * state fields activeCardContent, isExpanded, isCardOpen, mCardActivity and mCardDialog are shared
 * by showCardContent, canActivateContent, onActivityResume and didCloseCard.
 */
package com.aldavio.sdk.ui.internal;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.SignalActivationClient;
import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.SignalIntent;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.cache.SignalCacheInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIActivityClient;
import com.aldavio.sdk.ui.SignalUIClient;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;
import com.aldavio.sdk.ui.views.SignalProximityCardDialog;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalUIInternal extends SignalUI implements SignalActivationClient {
    private static final String TAG = "SonicUIInternal";
    private static final String DRAWABLE_NOTIFICATION_ICON = "signal_notification_icon";
    /**
     * Id for immediate notifications, so each new one replaces the last and onActivityResume can
     * cancel it; delayed notifications use a time-based id instead.
     */
    private static final int NOTIFICATION_ID = 12345678;
    /**
     * Created lazily by getInternal with a check, a lock on the class, and a second check.
     */
    private static SignalUIInternal gInstance = null;


    private SignalUIClient mClient;
    private Context mContext;
    private SharedPreferences mPrefs;
    private SignalResources mResources;

    /**
     * Card currently shown or waiting for an activity; set by showCardContent, cleared by
     * didCloseCard, and shown again on each resume while non-null.
     */
    private SignalActivation activeCardContent = null;
    private boolean mInitialized = false;
    /**
     * Set by didExpandCard; while true, canActivateContent rejects every card and showCardContent
     * ignores new cards.
     */
    private boolean isExpanded = false;
    private boolean isCardOpen = false;
    /**
     * Activity that owns mCardDialog, used to tell whether the existing dialog belongs to the
     * activity now in front.
     */
    private Activity mCardActivity = null;

    /**
     * Auto-engage URL activation that arrived with no activity available; onActivityResume shows
     * it and clears it.
     */
    private SignalActivation autoEngageContent = null;

    /**
     * Last intent handled by processIntent, so resuming again with the same intent does not show
     * its card a second time.
     */
    private Intent mIntent = null;

    private SignalProximityCardDialog mCardDialog = null;


    // Uses passed intent for cold starts
    private void processIntent(Intent intent) {

        // Only notification intents flagged as delayed or remote go on; plain launches and the
        // intent already handled return here.
        if ((!isSignalDelayedIntent(intent) && !isSignalRemoteIntent(intent)) || intent.equals(this.mIntent)) {
            return; // nothing to do
        }

        final SignalActivation activation = intentToSignalActivation(intent);

        // mIntent is recorded only for CARD_CONTENT and CUSTOM, so an intent with another type is
        // rebuilt and checked again on every resume.
        if (activation.getContentType() != null && (activation.getContentType().equals("CARD_CONTENT") || activation.getContentType().equals("CUSTOM") )) {

            this.mIntent = intent;

            // Remote intents are reported to the core first; for cards the content is downloaded,
            // and the card is shown from the callback only if canActivateContent still agrees once
            // the download completes.
            if (isSignalRemoteIntent(intent)) {
                SignalInternal.getInternal().activatedContent(activation);
                if (activation.getContentType().equals("CARD_CONTENT")) {

                    SignalCache.OperationCallback downloadCallback = new SignalCache.OperationCallback() {
                        @Override
                        public void operationComplete() {
                            if (canActivateContent(Signal.get(), activation)) {
                                showCardContent(activation);
                            }
                        }
                    };

                    SignalCacheInternal.getInternal().downloadContent(activation.getContentType(),  SignalActivationRule.parseFieldsDictionary(activation.getFieldsString()),   null, downloadCallback );
                }
            } else {
                // Delayed intents skip the report and download and show the card straight away
                // when allowed.
                if (activation.getContentType().equals("CARD_CONTENT") && canActivateContent(Signal.get(), activation)) {

                    showCardContent(activation);
                }
            }
        }
    }

    protected SignalUIInternal() {

    }

    private boolean getFieldValue(SignalActivation activation, String key, boolean defaultValue) {

        // Any present value other than "true", in any letter case, parses to false; the default
        // applies only when the field is missing.
        return (activation.getField(key) != null) ? Boolean.parseBoolean(activation.getField(key)) : defaultValue;
    }

    public static final SignalUIInternal getInternal() {

        if (gInstance == null) {

            synchronized (SignalUIInternal.class) {

                if (gInstance == null) {

                    gInstance = new SignalUIInternal();
                }
            }
        }

        return gInstance;
    }

    // Interfaces
    @Override
    public Boolean canActivateContent(Signal instance, SignalActivation activation) {

        // Client and current activity can each veto; a null answer means no opinion, and only an
        // explicit false rejects.
        if (mClient != null) {

            Boolean clientRetVal = mClient.canActivateContent(activation);

            if ((clientRetVal != null ) && clientRetVal == false) {
                return false;
            }
        }

        if (Signal.get().getActivity() != null && (Signal.get().getActivity() instanceof SignalUIActivityClient)) {

            Boolean activityRetVal = ((SignalUIActivityClient)Signal.get().getActivity()).canActivate(this, activation);

            if ((activityRetVal != null ) && activityRetVal == false) {
                return false;
            }

        }

        // Card rules, for example: with card 7 active, a new activation for card 7 is rejected,
        // and one for card 9 passes only if card 7's fields have OVERWRITE set to true.
        if (activation.getContentType().equals("CARD_CONTENT")) {

            if (isExpanded) {
                return false;
            } else if (activeCardContent == null) {
                return true;
            } else if (activeCardContent.getContentId() == activation.getContentId()) {
                return false;
            } else if ((activeCardContent != null) && !activeCardContent.getFieldsDictionary().optBoolean("OVERWRITE")) {
                return  false;
            } else {

                // A replacing card needs its PICTURE and URL files cached; a missing file starts a
                // download and rejects this time, so a later activation of the same card can pass
                // once cached. A missing key makes getString throw, which skips the remaining
                // checks and ends in true.
                JSONObject fields = activation.getFieldsDictionary();

                try {
                    String s = fields.getString("PICTURE");

                    if (s != null && !SignalCacheInternal.getInternal().cacheFileExists(s)) {

                        SignalCacheInternal.getInternal().getCacheFile(s, null);

                        return false;
                    }

                    s = fields.getString("URL");

                    if (s != null && !SignalCacheInternal.getInternal().cacheFileExists(s)) {

                        SignalCacheInternal.getInternal().getCacheFile(s, null);

                        return false;
                    }
                } catch(JSONException e) {

                }
            }
        }

        return true;
    }

    public void createNotification(SignalActivation activation) {

        String notificationText = activation.getField("NOTIFICATION_TEXT");

        int notificationIconId = 0;

        // Icon is chosen in order: the client's resource id, then the drawable named by
        // DRAWABLE_NOTIFICATION_ICON, then Android's ic_dialog_info.
        if (SignalUI.get().getClient() != null) {

            notificationIconId = SignalUI.get().getClient().getNotificationIconResourceId();
        }

        int icon = android.R.drawable.ic_dialog_info;

        if(notificationIconId == 0) {

            SignalResources res = SignalUIInternal.getInternal().getResources();

            // Without resources this yields ic_dialog_info, which is positive and so is used
            // directly.
            int drawable = (res != null) ? res.getResourceDrawable(DRAWABLE_NOTIFICATION_ICON) : android.R.drawable.ic_dialog_info;

            notificationIconId = drawable > 0 ? drawable : notificationIconId;
        }

        if (notificationIconId == 0) {

            Log.e(TAG, "notification icon would be 0, did you fail to provide a drawable? Using android's ic_dialog_info");

            notificationIconId = icon;
        }

        int notificationId;

        // Delayed notifications each get a distinct time-based id so several can coexist;
        // immediate ones share NOTIFICATION_ID.
        if (activation.isDelayed()) {

            notificationId = (int)System.currentTimeMillis();
        } else {

            notificationId = NOTIFICATION_ID;
        }

        Intent notificationIntent = new Intent();

        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());

        if (intent != null) {
            // Copy only the package, action and component from the launch intent, not the entire intent.
            notificationIntent.setPackage(intent.getPackage());
            notificationIntent.setAction(intent.getAction());
            notificationIntent.setComponent(intent.getComponent());
        }

        // Extras are all strings because isSignalIntent, isSignalDelayedIntent and
        // intentToSignalActivation read them with getStringExtra; "remote" is not set here.
        notificationIntent.putExtra("notificationSource", "Signal360");
        notificationIntent.putExtra("activationId", String.valueOf(activation.getId()));
        notificationIntent.putExtra("contentId", String.valueOf(activation.getContentId()));
        notificationIntent.putExtra("contentType", activation.getContentType());
        notificationIntent.putExtra("fields", activation.getFieldsString());
        notificationIntent.putExtra("delayed", String.valueOf(activation.isDelayed()));

        if (mClient != null) {

            // The client may substitute its own intent; a null return keeps the one built here.
            Intent newNotificationIntent = mClient.decorateNotificationIntent(notificationIntent);

            if (newNotificationIntent != null) {

                notificationIntent = newNotificationIntent;
            }
        }

        // notificationId doubles as the request code, so distinct delayed notifications get
        // separate PendingIntents instead of FLAG_UPDATE_CURRENT overwriting one set of extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mgr =(NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(mContext).setSmallIcon(notificationIconId).setContentTitle(notificationText).setContentIntent(pendingIntent).build();

        if (mClient != null) { // TODO loosen coupling

            Notification newNotification = mClient.decorateNotification(notification);

            if (newNotification != null) {

                notification = newNotification;
            }

        }

        // The shared immediate id is cancelled first so the previous notification is removed
        // before the new one is posted.
        if (!activation.isDelayed()) {

            mgr.cancel(notificationId);
        }

        mgr.notify(notificationId, notification);
    }

    public void didCloseCard() {

        // The card and its expanded flag are captured before the state is reset so the client
        // still learns which card closed and how.
        SignalActivation activation = activeCardContent;

        boolean wasExpanded = isExpanded;

        activeCardContent = null;
        mCardDialog = null;
        mCardActivity = null;
        isCardOpen = false;
        isExpanded = false;

        if (SignalUI.get().getClient() != null) {

            SignalUI.get().getClient().didCloseSplashCard(activation, wasExpanded);
        }
    }

    public void didExpandCard() {

        isExpanded = true;
    }

    public void didReceiveActivations(List<SignalActivation> activations) {

        for (SignalActivation activation : activations) {

            boolean shouldBroadCast = true;

            if (activation.getContentType().equals("CARD_CONTENT")) {

                // Delayed cards become an alarm and get no notification now; the alarm's intent
                // carries the activation for later.
                if (activation.isDelayed()) {

                    scheduleNotification(activation);

                    shouldBroadCast = false;

                } else {

                    showCardContent(activation);
                }
            } else if (activation.getContentType().equals("URL_CONTENT")) {

                if (activation.getFieldsDictionary().optBoolean("AUTO_ENGAGE")) {
                    // showContent returns at once without an activity, so the activation is kept
                    // for the next onActivityResume.
                    showContent(Signal.get().getActivity(), activation);

                    // when do not have access to activity, cache for later use
                    if (Signal.get().getActivity() == null) {
                        this.autoEngageContent = activation;
                    }
                }
            }

            String notificationText = activation.getField("NOTIFICATION_TEXT");

            // A notification is posted only for non-empty text while the app is not in the
            // foreground; an immediate card can get both a card and a notification.
            if (shouldBroadCast && notificationText!= null && notificationText.length()> 0) {

                if (!SignalInternal.getInternal().isForeground()) {

                    createNotification(activation);
                }
            }
        }
    }

    public Activity getActivity() {

        return Signal.get().getActivity();
    }

    @Override
    public SignalUIClient getClient() {

        return mClient;
    }

    public Context getContext() {

        return Signal.get().getContext();
    }

    public SharedPreferences getPreferences() {

        // Lazily opened with a name built from the package, e.g. package "com.example.app" gives
        // "com.example.app.sonic.prefs.ui".
        if (mPrefs == null) {

            synchronized (SignalUIInternal.this) {

                if (mPrefs == null) {

                    mPrefs = getContext().getSharedPreferences(getContext().getPackageName() + ".sonic.prefs.ui", Context.MODE_PRIVATE);
                }
            }
        }

        return mPrefs;
    }

    public SignalResources getResources() {

        return mResources;
    }

    @Override
    public synchronized boolean initialize(Context context, SignalUIClient client, Class<?> resourcesClazz) {

        boolean success = false;

        // A repeat call with the same context or its application context, the same client and the
        // same resources class returns true without registering again.
        if (mContext != null && (mContext.equals(context) || mContext.equals(context.getApplicationContext()))
                && mClient != null && mClient.equals(client) && mResources != null && mResources.getResourceClazz().equals(resourcesClazz)) {

            // calling in correct context then return;
            success = true;
        } else if (context == null) {

            Log.w(TAG, "Signal UI initialize was called with a null context");
        } else {

            mResources = new SignalResources(resourcesClazz);
            // An activity is swapped for its application context so this long-lived singleton does
            // not keep an activity.
            mContext = (context instanceof Activity) ? context.getApplicationContext() : context;
            mClient = client;

            SharedPreferences.Editor edit = getPreferences().edit();

            // The class name is stored so initializeOrphaned can rebuild SignalResources when
            // initialize has not run in this process.
            edit.putString("sonic.client.resourceClass", resourcesClazz.getName());

            edit.commit();

            Signal.get().setActivationClient(this);

            mInitialized = true;

            success = true;
        }

        return success;
    }

    /**
     * Restores only the context and resources, not the client or the activation-client
     * registration; if no class name is stored or it cannot be loaded, the exception is printed
     * and mResources keeps its old value.
     */
    public void initializeOrphaned(Context context) {

        mContext = (context instanceof Activity) ? context.getApplicationContext() : context;

        try {
            mResources = new SignalResources(Class.forName(getPreferences().getString("sonic.client.resourceClass", null)));

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    @Override
    public SignalActivation intentToSignalActivation(Intent intent) {

        String contentType = intent.getStringExtra("contentType");
        String activationIdString = intent.getStringExtra("activationId");

        // Missing ids default to -1; a non-numeric string throws NumberFormatException.
        int activationId = Integer.valueOf(activationIdString != null ? activationIdString : "-1");

        String contentIdString = intent.getStringExtra("contentId");

        long contentId = Long.valueOf(contentIdString != null ? contentIdString: "-1");

        String fieldsString = intent.getStringExtra("fields");

        long currentTime = System.currentTimeMillis();

        SignalActivation activation = new SignalActivation();

        activation.setId(activationId);
        activation.setContentId(contentId);
        activation.setFieldsString(fieldsString);
        activation.setContentType(contentType);
        // Start and end are both set to now and program ids to -1, since the intent carries none
        // of these.
        activation.setStartDate(currentTime);
        activation.setEndDate(currentTime);
        activation.setProgramId(-1L);
        activation.setProgramParentId(-1L);

        return activation;
    }

    public boolean isSignalDelayedIntent(Intent intent) {

        if (!isSignalIntent(intent)) {

            return false;
        }

        String delayed = intent.getStringExtra("delayed");

        if (delayed == null) {

            return false;
        }

        // Only the exact lowercase string "true" counts; isSignalRemoteIntent applies the same
        // rule to "remote".
        return delayed.equals("true");
    }

    public boolean isSignalIntent(Intent intent) {

        return (intent.getStringExtra("notificationSource") != null && intent.getStringExtra("notificationSource").equals("Signal360"));
    }

    public boolean isSignalRemoteIntent(Intent intent) {

        if (!isSignalIntent(intent)) {
            return false;
        }

        String remote = intent.getStringExtra("remote");

        if (remote == null) {

            return false;
        }

        return remote.equals("true");
    }

    @Override
    public void onActivityPause(Signal instance, Activity activity) {

    }

    @Override
    public void onActivityResume(Signal instance, Activity activity) {

        // On resume the immediate notification is cleared, the active card is shown again so it
        // attaches to the new activity, then the launch intent and any pending auto-engage content
        // are handled.
        if (getContext() != null) {
            
            NotificationManager mgr =(NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            mgr.cancel(NOTIFICATION_ID);

        }

        if (activeCardContent != null) {

            showCardContent(activeCardContent);
        }

        processIntent(activity.getIntent());

        if (this.autoEngageContent != null) {

            showContent(Signal.get().getActivity(), this.autoEngageContent);
            this.autoEngageContent = null;
        }
    }

    public void scheduleNotification(SignalActivation activation) {

        Long delaySeconds;

        try {

            // DELAY holds seconds; a missing key returns without scheduling, while a non-numeric
            // value throws NumberFormatException, which is not caught here.
            delaySeconds = Long.valueOf(activation.getFieldsDictionary().getString("DELAY"));

        } catch (JSONException e) {
            return;
        }

        Calendar notificationTime = Calendar.getInstance();

        notificationTime.setTimeInMillis(System.currentTimeMillis());

        // For example, DELAY "90" sets the alarm 90 seconds from now; values beyond the int range
        // are truncated by intValue.
        notificationTime.add(Calendar.SECOND, delaySeconds.intValue());

        AlarmManager mgr = (AlarmManager)getContext().getSystemService(getContext().ALARM_SERVICE);

        // A time-based request code keeps separate scheduled alarms from replacing each other's
        // PendingIntent.
        int requestCode = (int)System.currentTimeMillis();

        SignalIntent notificationIntent = SignalIntent.createDelayedActivationIntent(getContext(), activation);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mgr.set(AlarmManager.RTC_WAKEUP, notificationTime.getTimeInMillis(), pendingIntent);
    }

    public void showCardContent(SignalActivation activation) {

        if ("CARD_CONTENT".equals(activation.getContentType())) {

            Activity activity = Signal.get().getActivity();

            // Nothing happens if this same card is already open in the same activity.
            if (isCardOpen && activeCardContent != null && activation.getContentId() == activeCardContent.getContentId() && mCardActivity != null && mCardActivity.equals(activity)) {

                return;
            }

            if (isExpanded) {
                // the card has been expanded, do not replace
                return;
            }

            // The client may rewrite the card's fields before the card is stored and displayed.
            isCardOpen = true;
            if (mClient != null) {
                JSONObject newFields = mClient.decorateCard(activation.getFieldsDictionary());
                if (newFields != null) {
                    activation.setFieldsDictionary(newFields);
                }
            }
            activeCardContent = activation;

            // An old dialog from the current activity is dismissed before the replacement; one
            // from a different activity only loses its reference when mCardDialog is reassigned
            // below.
            if (mCardDialog != null && mCardActivity != null && mCardActivity.equals(activity)) {

                mCardDialog.dismiss();
                mCardDialog = null;
            }

            // Without an activity the card stays in activeCardContent and appears on the next
            // onActivityResume.
            if (activity != null) {

                mCardActivity = activity;
                mCardDialog = new SignalProximityCardDialog(activity, activation);
            } else {

                mCardActivity = null;
                mCardDialog = null;
            }
        }
    }

    @Override
    public void showContent(Context context, SignalActivation activation) {

        if (context == null) {

            return;
        }

        if ("URL_CONTENT".equals(activation.getContentType())) {

            String url = activation.getField("URL");

            Uri uri = Uri.parse(url);

            // Schemes other than http and https, such as "tel", go to whatever app handles
            // ACTION_VIEW; http and https open the internal web view.
            boolean openWithThirdPartyApp = !(uri.getScheme().toLowerCase().equals("http") || uri.getScheme().toLowerCase().equals("https"));

            // Engagement is reported before either launch.
            Signal.get().engagedContent(activation);

            if (openWithThirdPartyApp) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                context.startActivity(browserIntent);
            } else {

                Intent webViewIntent = new SignalIntent(context, SignalContentWebViewActivity.class);

                // CLEAR_TOP reuses an existing web-view activity in the task instead of stacking
                // another copy.
                webViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                webViewIntent.putExtra("com.aldavio.sdk.EXTRA_CONTENT", activation);
                context.startActivity(webViewIntent);
            }
        }
    }

    @Override
    public void showContentNavigator(Context context) {

        // Starts the content navigator screen with no extras, from whatever context is passed.
        Intent navIntent = new Intent(context, SignalContentNavigatorActivity.class);

        context.startActivity(navIntent);
    }
}
