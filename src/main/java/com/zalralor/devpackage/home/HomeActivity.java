/*
 * Runs the home screen. On the first start it builds and runs home tasks in timed stages, then
 * shows one-time opt-in dialogs for the Signal SDK, offline caching, push notifications and the
 * mailing list. Button clicks come back as EventResult values on the injected subject; filters on
 * the CLICK_ID constants route them to handlers that write preferences and start the chosen
 * feature. Each lifecycle callback forwards to both task collections. Launch intents are checked
 * for an action extra, a queueId extra to forward to a popup, and a data URI to pass to
 * LaunchActionHelper.
 */
package com.zalralor.devpackage.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.AudioStateBroadcastReceiver;
import com.zalralor.devpackage.ConnectivityChangeBroadcastReceiver;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.GooglePlayServicesHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.PolicyAgreementHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MessageDialogFragment;
import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.ui.SignalUI;
import com.aldavio.sdk.ui.SignalUIClient;
import com.aldavio.sdk.ui.activities.SignalContentNavigatorActivity;
import com.aldavio.sdk.ui.activities.SignalContentWebViewActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import javax.inject.Inject;

public class HomeActivity extends BaseActivity implements SignalUIClient {

    /**
     * Result codes that tie each prompt's buttons to a handler: they are passed to
     * MessageDialogFragment.newInstance as button ids and matched against
     * EventResult.getResultCode() by the filters set up in onCreate.
     */
    public static final int CLICK_ID_PUSH_POSITIVE =  200001;
    public static final int CLICK_ID_PUSH_NEGATIVE =  200002;
    public static final int CLICK_ID_SIGNAL_POSITIVE =  200003;
    public static final int CLICK_ID_SIGNAL_NEGATIVE = 200004;
    public static final int CLICK_ID_MAILING_LIST_POSITIVE = 200005;
    public static final int CLICK_ID_MAILING_LIST_NEGATIVE = 200006;
    public static final int CLICK_ID_OFFLINE_MODE_POSITIVE = 200007;
    public static final int CLICK_ID_OFFLINE_MODE_NEGATIVE = 200008;

    static final String TAG = HomeActivity.class.getName();
    /**
     * Tasks created in startTasks, keyed by each task's TAG. The LinkedHashMap keeps insertion
     * order, so lifecycle calls reach HomeUserInterfaceTask before MediaPlayerTask, and a second
     * task put under the same TAG replaces the first.
     */
    private Map<String, IHomeTask> runningTasks       = new LinkedHashMap<>();
    /**
     * Tasks run one after another by the message handler built in startOrderedTasks: index 0 is
     * executed directly, and each later one starts 500 ms after a completion message.
     */
    private List<IHomeTask>        orderedTasks       = new ArrayList<>();
    private AudioStateBroadcastReceiver audioStateReceiver;
    private ConnectivityChangeBroadcastReceiver connectivityChangeReceiver;
    /**
     * Set once the first onStart has scheduled startTasks, so later starts only restart existing
     * tasks.
     */
    private boolean started;
    /**
     * Copied from the homePhotosRetrieved preference on the first start; when it is false the
     * loading dialog is shown and startTasks schedules the flag to be written.
     */
    private boolean resourcesRetrieved;
    /**
     * Set when startOrderedTasks could not dismiss the loading dialog; the next onStart dismisses
     * it and clears the flag.
     */
    private boolean dismissDialog;
    /**
     * True between onResume and onPause; startOrderedTasks shows its prompts only while it is
     * true.
     */
    private boolean resumed;
    /**
     * False after onStop and true again in onStart; tells startOrderedTasks whether the dialog may
     * be dismissed right away.
     */
    private boolean availableUiActions = true;

    protected ProgressDialog mProgressDialog;
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Shared event stream for dialog button clicks, set by HomeActivity_MembersInjector; it must
     * be injected before onCreate subscribes to it.
     */
    @Inject
    Subject<EventResult> mSubject;

    /**
     * Injection runs before the subscriptions below because they read mSubject. A launcher intent
     * that reaches an instance which is not the task root finishes that instance at once and skips
     * all the setup below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init ();
        ((App)getApplicationContext())
                .getComponent()
                .inject(this);
        //if opened from the launcher while not the task root, finish
        if (!isTaskRoot()
                && getIntent().hasCategory("android.intent.category.LAUNCHER")
                && getIntent().getAction() != null
                && getIntent().getAction().equals("android.intent.action.MAIN")) {
            // Returning here leaves both receivers null, which is why onDestroy checks them before
            // unregistering.
            finish();
            return;
        }
        // getExtras() returns null when the intent carries no extras; the resulting
        // NullPointerException is caught, so a plain launch just skips the launch action.
        try {
            String action = getIntent().getExtras().getString("action");
            if (action != null && !action.isEmpty()) {
                LaunchActionHelper launchActionHelper;
                launchActionHelper = new LaunchActionHelper(this, action, AppSections.RECENT_ACTIVITY);
                launchActionHelper.run();
            }
        } catch (NullPointerException npe) {
            // normal, do nothing
        }

        // A queueId extra starts NotificationServicePopupActivity with a copy of all of this
        // intent's extras.
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("queueId") != null) {
            Intent intent = new Intent(this, NotificationServicePopupActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }
        GATrackingHelper.trackScreen(GAScreen.HOME);
        // Headset plug broadcasts go to AudioStateBroadcastReceiver; the connectivity receiver
        // below listens for network, Wi-Fi state and service state changes. Both stay registered
        // until onDestroy.
        audioStateReceiver = new AudioStateBroadcastReceiver();
        IntentFilter audioState = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(audioStateReceiver, audioState);
        connectivityChangeReceiver = new ConnectivityChangeBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction("android.intent.action.SERVICE_STATE");
        registerReceiver(connectivityChangeReceiver, intentFilter);

        // Each subscription keeps only the events whose result code matches one button and calls
        // that button's handler; all of them are added to mDisposables.
        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_OFFLINE_MODE_POSITIVE)
                .subscribe(eventResult -> {
                    handleOfflineModePositiveClick();
                }));
        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_OFFLINE_MODE_NEGATIVE)
                .subscribe(eventResult -> {
                    handleOfflineModeNegativeClick();
                }));
        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_PUSH_POSITIVE)
                .subscribe(eventResult -> {
                    handlePushPositiveClick();
                }));
        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_PUSH_NEGATIVE)
                .subscribe(eventResult -> {
                    handlePushNegativeClick();
                }));

        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_MAILING_LIST_POSITIVE)
                .subscribe(eventResult -> {
                    handleMailingListPositiveClick();
                }));

        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_SIGNAL_POSITIVE)
                .subscribe(eventResult -> {
                    handleSignal360PositiveClick();
                }));
        mDisposables.add(mSubject.filter(eventResult -> eventResult.getResultCode() == CLICK_ID_SIGNAL_NEGATIVE)
                .subscribe(eventResult -> {
                    handle360NegativeClick();
                }));
        initProgressDialog();
        GooglePlayServicesHelper.tryToResendFirebaseToken(this);
        // Records when the home screen was created, in milliseconds since the epoch.
        PreferenceManager.get().setLong("clicked_time", System.currentTimeMillis());
        // Handles the launch intent's data URI, if any; onNewIntent does the same for later
        // intents.
        checkOpenActivityFromNFC(getIntent());
    }

    /**
     * Storing declined_push as true makes promptPushNotifications and updatePushNotificationsToken
     * return early on later starts.
     */
    private void handlePushNegativeClick() {
        updatePushNotificationsEnabled(false);
    }

    private void handlePushPositiveClick() {
        updatePushNotificationsEnabled(true);
        GooglePlayServicesHelper.registerGCMUser(this);
    }

    /**
     * Marking the user as prompted without accepting makes processOfflineMode return early on
     * every later start.
     */
    private void handleOfflineModeNegativeClick() {
        prefMan.setBoolean("userAcceptedBatch", false);
        prefMan.setBoolean("userPromptedForBatchDownload", true);
    }

    /**
     * With both flags true, later starts go straight to BatchDownloadManager.start without
     * prompting, until batchDownloadFinished is set.
     */
    private void handleOfflineModePositiveClick() {
        prefMan.setBoolean("userAcceptedBatch", true);
        prefMan.setBoolean("userPromptedForBatchDownload", true);
        BatchDownloadManager.get().start(this);
    }

    private void handleMailingListPositiveClick() {
        Context context = App.get();
        Intent mailingListIntent = new Intent(context, MailingListActivity.class);
        startActivity(mailingListIntent);
    }

    /**
     * Stores the refusal, so onStart no longer initializes the Signal SDK.
     */
    private void handle360NegativeClick() {
        prefMan.setBoolean("accepted_signal", false);
    }

    /**
     * Saves accepted_signal, which onStart checks on every later start, then initializes and
     * starts the SDK and requests its permissions when the configuration enables it. The button
     * layout is added to signal360_container only when enabled, and the container is hidden
     * otherwise.
     */
    private void handleSignal360PositiveClick() {
        prefMan.setBoolean("accepted_signal", true);
        if(confMan.isSignal360Enabled()) {
            Signal.get().initialize(this, this, confMan.getSignal360ApiKey());
            SignalUI.get().initialize(this, this, R.class);
            Signal.get().start();
            Signal.get().requestPermissions(this);
        }
        ViewGroup signal360sontainer = findViewById(R.id.signal360_container);
        if(confMan.isSignal360Enabled()) {
            signal360sontainer.addView(getLayoutInflater().inflate(R.layout.signal360_button_layout, signal360sontainer, false));
        }
        signal360sontainer.setVisibility(!confMan.isSignal360Enabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Stops the tasks in both collections and marks the UI as unavailable, so a startOrderedTasks
     * run while stopped defers the dialog dismissal to the next onStart.
     */
    @Override
    protected void onStop () {
        super.onStop();
        for (IHomeTask task : runningTasks.values()) {
            task.stop();
        }
        for (IHomeTask task : orderedTasks) {
            task.stop();
        }
        availableUiActions = false;
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are disposed first so no click handler runs during teardown; after the
        // receivers are unregistered each task is destroyed and BatchDownloadManager is stopped
        // before the base class finishes.
        mDisposables.dispose();
        if (audioStateReceiver != null) {
            unregisterReceiver(audioStateReceiver);
        }
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
        }
        for (IHomeTask task : runningTasks.values()) {
            task.destroy();
        }
        for (IHomeTask task : orderedTasks) {
            task.destroy();
        }
        BatchDownloadManager.get().stop();
        super.onDestroy();
    }

    @Override
    protected void onPause () {
        super.onPause();

        // Clearing resumed keeps startOrderedTasks from showing prompts while the screen is in the
        // background.
        resumed = false;
        for (IHomeTask task : runningTasks.values()) {
            task.pause();
        }
        for (IHomeTask task : orderedTasks) {
            task.pause();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();

        resumed = true;
        if (runningTasks != null) {
            for (IHomeTask task : runningTasks.values()) {
                task.resume();
            }
        }
        for (IHomeTask task : orderedTasks) {
            task.resume();
        }
    }

    /** the home's player bar is MediaPlayerTask's (attached as the start music arrives and at each resume), not the base screen's */
    @Override
    protected com.zalralor.mediaplayer.IMediaPlayerLayout getMediaplayerLayout() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // When this preference flag is set, back finishes the activity directly instead of using
        // the base class's back handling.
        if (prefMan.getBoolean("is_moro_connect", false)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles intents delivered to an already running instance the same way onCreate does: a
     * queueId extra opens the notification popup, and a data URI goes to checkOpenActivityFromNFC.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null && intent.getExtras().getSerializable("queueId") != null) {
            Intent i = new Intent(this, NotificationServicePopupActivity.class);
            i.putExtras(intent.getExtras());
            startActivity(i);
        }
        checkOpenActivityFromNFC(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        availableUiActions = true;
        // Completes a dismissal that startOrderedTasks deferred while the UI was unavailable.
        if (mProgressDialog != null && mProgressDialog.isShowing() && dismissDialog) {
            mProgressDialog.dismiss();
            dismissDialog = false;
        }
        // First start only: the loading dialog is shown unless the home photos were retrieved on
        // an earlier run, and startTasks runs 4000 ms later. Both task collections are still empty
        // at this point, so the start() loops below do nothing until a later start.
        if (!started) {
            resourcesRetrieved = prefMan.getBoolean("homePhotosRetrieved");
            if (!resourcesRetrieved) {
                mProgressDialog.show();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTasks();
                }
            }, 4000);

            started = true;
        }

        //Start things that need restarting.
        for (IHomeTask task : runningTasks.values()) {
            task.start();
        }
        for (IHomeTask task : orderedTasks) {
            task.start();
        }
        // Re-initializes and starts the Signal SDK on every start once the user has accepted it
        // and the configuration enables it.
        if (confMan != null && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
            Signal.get().initialize(this, this, confMan.getSignal360ApiKey());
            SignalUI.get().initialize(this, this, R.class);
            Signal.get().start();
            Signal.get().requestPermissions(this);
        }
    }

    /**
     * Starts the running tasks and schedules the ordered tasks.
     */
    private void startTasks() {
        // Clearing first makes a repeated call replace both tasks instead of adding to them. The
        // running tasks execute in insertion order, the push token is refreshed, and the ordered
        // tasks are scheduled 5000 ms later, about 9 seconds after the first onStart (4000 +
        // 5000).
        runningTasks.clear();
        runningTasks.put(HomeUserInterfaceTask.TAG, new HomeUserInterfaceTask(this));
        runningTasks.put(MediaPlayerTask.TAG, new MediaPlayerTask(this));
        for (IHomeTask task : runningTasks.values()) {
            task.execute();
        }

        updatePushNotificationsToken();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startOrderedTasks();
            }
        }, 5000);

        // When the photos were not yet retrieved, the flag is written 15000 ms later, about 19
        // seconds after the first onStart.
        if(!resourcesRetrieved) {
            setHomeResourcesRetrieved();
        }
    }

    /**
     * Adds GeoFencingTask with the handler below so it can report progress, then closes the
     * loading dialog or defers that to the next onStart. If the activity is resumed and not
     * finishing it shows the prompts that are due, and finally it executes the first ordered task
     * directly.
     */
    private void startOrderedTasks() {
        // 3: a task completed, start the next one; 4: start the current task
        Handler handler = new Handler() {
            // Starts at 0 because the first task is executed directly at the end of
            // startOrderedTasks. The Handler uses the no-argument constructor, so it binds to the
            // looper of the thread that runs startOrderedTasks.
            int startupTaskIdx = 0;
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 3) {
                    // Example with two tasks: the first completion moves the index to 1 and runs
                    // task 1 after 500 ms; the second moves it to 2, which is past the end, so
                    // nothing more runs.
                    startupTaskIdx++;
                    if(startupTaskIdx < orderedTasks.size()) {
                        final IHomeTask next = orderedTasks.get(startupTaskIdx);
                        HomeActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                next.execute();
                            }
                        }, 500);
                    }
                }else if(msg.what == 4){
                    // Runs the task at the current index again without advancing.
                    orderedTasks.get(startupTaskIdx).execute();
                }else{
                    // Any message value other than 3 or 4 sets initialized.
                    initialized = true;
                }
            }
        };
        orderedTasks.add(new GeoFencingTask(this, handler));
        if (availableUiActions && !isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
        } else {
            dismissDialog = true;
        }
        // Each prompt checks its own conditions and may show nothing, so one pass can show several
        // dialogs or none.
        if (!isFinishing() && resumed) {
            processSignal360();
            // Offline mode is never offered when app_id equals this value.
            if (!"409".equals(getString(R.string.app_id))) {
                processOfflineMode();
            }
            promptPushNotifications();
            processMailingList();
        }
        if(!orderedTasks.isEmpty()) {
            orderedTasks.get(0).execute();
        }
    }

    private void processSignal360(){
        boolean promptShown = prefMan.getBoolean("signalPromptShown");
        if(confMan.isSignal360Enabled()  && !promptShown) {
            // The flag is written before the dialog appears, so the prompt is offered at most
            // once, even if it is closed without a choice.
            prefMan.setBoolean("signalPromptShown", true);
            String privacyUrl = getString(R.string.privacy_link);
            String message = String.format(getString(R.string.signal_message),  confMan.getAppName(), privacyUrl);
            SpannableString spannableString = new SpannableString(message);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PolicyAgreementHelper.openPrivacyPolicyArticle(HomeActivity.this, false);
                }
            };
            // The span covers the first occurrence of the privacy link in the formatted text; for
            // example, a 6-character link starting at index 40 makes characters 40 to 45 clickable
            // (end 46, exclusive), and a tap opens the privacy policy article.
            spannableString.setSpan(clickableSpan, message.indexOf(privacyUrl),
                    message.indexOf(privacyUrl) + privacyUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.microphone),
                    spannableString,
                    getString(R.string.yes),
                    CLICK_ID_SIGNAL_POSITIVE,
                    getString(R.string.no_thanks),
                    CLICK_ID_SIGNAL_NEGATIVE);
            dialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Prompt for mailing list signup if available
     */
    private void processMailingList() {
        // Offered once, only when the configuration has the FeedbackViewController section and the
        // network is up; a non-empty custom message from the configuration replaces the default
        // header text.
        boolean isMailingList = confMan.hasSection("FeedbackViewController");
        boolean mailingListShown = prefMan.getBoolean("mailingListPromptShown");
        boolean isNetworkUp = Utils.isNetworkUp();
        if(isMailingList && !mailingListShown && isNetworkUp){
            prefMan.setBoolean("mailingListPromptShown", true);
            String defaultMessage = getString(R.string.mailing_list_header);
            String customMessage = confMan.getValue(R.string.K_CUSTOM_MESSAGE);
            String message = !Utils.isEmpty(customMessage) ? customMessage : defaultMessage;
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.mailing_list),
                                                            message,
                                                            getString(R.string.yes),
                                                            CLICK_ID_MAILING_LIST_POSITIVE,
                                                            getString(R.string.no_thanks),
                                                            CLICK_ID_MAILING_LIST_NEGATIVE);
            dialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    private void updatePushNotificationsToken() {
        boolean pushNotificationsDeclined = prefMan.getBoolean("declined_push", false);
        boolean isForced = "1219".equals(confMan.getAppId()) ||
                "10404".equals(confMan.getAppId());

        // Users who already registered and have not declined get their registration renewed on
        // every startTasks call; the listed app ids are excluded.
        if(!pushNotificationsDeclined && !isForced && prefMan.getBoolean("registered_gcm")) {
            GooglePlayServicesHelper.registerGCMUser(this);
        }
    }

    /**
     * Prompt for push notification settings
     */
    private void promptPushNotifications() {
        // Declining, or one of the listed app ids, stops all push prompting. A set push_updated_33
        // flag triggers a one-time re-registration and is then removed; otherwise the prompt shows
        // only while registered_gcm is false.
        boolean pushNotificationsDeclined = prefMan.getBoolean("declined_push", false);
        boolean isForced = "1219".equals(confMan.getAppId()) ||
                "10404".equals(confMan.getAppId());
        if(pushNotificationsDeclined || isForced) {
            return;
        }
        if(prefMan.getBoolean("push_updated_33")){
            GooglePlayServicesHelper.registerGCMUser(this);
            prefMan.remove("push_updated_33");
        } else if(!prefMan.getBoolean("registered_gcm")) {
            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.push_settings),
                                                        String.format(getString(R.string.push_message), confMan.getAppName()),
                                                        getString(R.string.yes),
                                                        CLICK_ID_PUSH_POSITIVE,
                                                        getString(R.string.no_thanks),
                                                        CLICK_ID_PUSH_NEGATIVE);
            dialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Prompt for offline mode settings
     */
    private void processOfflineMode() {
        // A missing offline-mode value defaults to none, which counts as disabled.
        boolean offlineModeEnabled = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
        boolean userAcceptedBatch = prefMan.getBoolean("userAcceptedBatch");
        boolean batchDownloadFinished = prefMan.getBoolean("batchDownloadFinished", false);
        boolean userPromptedToAcceptBatch = prefMan.getBoolean("userPromptedForBatchDownload", false);
        boolean isNetworkUp = Utils.isNetworkUp();

        // Network down, offline mode disabled or download finished means nothing happens; prompted
        // and declined also means nothing; prompted and accepted restarts the batch download
        // without a dialog; never prompted shows the dialog.
        if(!isNetworkUp || !offlineModeEnabled || batchDownloadFinished) {
            return;
        }
        if (userPromptedToAcceptBatch && !userAcceptedBatch) {
            return;
        }
        if (userPromptedToAcceptBatch && userAcceptedBatch) {
            BatchDownloadManager.get().start(this);
        } else {
                MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(getString(R.string.offline_caching),
                                                        getString(R.string.offline_caching_question),
                                                        getString(R.string.yes),
                                                        CLICK_ID_OFFLINE_MODE_POSITIVE,
                                                        getString(R.string.no_thanks),
                                                        CLICK_ID_OFFLINE_MODE_NEGATIVE);
                dialogFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Marks the home photos as retrieved after a delay.
     */
    private void setHomeResourcesRetrieved() {
        // Written 15000 ms after the call, so later first starts skip the loading dialog.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prefMan.setBoolean("homePhotosRetrieved", true);
            }
        }, 15000);
    }

    private void updatePushNotificationsEnabled (boolean enabled) {
        prefMan.setBoolean("declined_push", !enabled);
    }

    /**
     * Init progress dialog
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Back and outside touches cannot close it, so only startOrderedTasks or onStart dismisses
        // it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns true after handing the intent's data URI to LaunchActionHelper, and false when the
     * intent, its action or its data is missing or the URI string is empty.
     */
    private boolean checkOpenActivityFromNFC(Intent intent) {
        if (intent == null || intent.getAction() == null || intent.getData() == null) {
            return false;
        }
        String uri = intent.getData().toString();
        if (!uri.isEmpty()) {
            StringBuilder data = new StringBuilder(uri);
            LaunchActionHelper launchActionHelper;
            // Removes everything from index 4 up to, but not including, the first colon; for
            // example abcdefg:rest becomes abcd:rest before it is passed on as the launch action.
            data.delete(4, data.indexOf(":"));
            launchActionHelper = new LaunchActionHelper(this, data.toString(), AppSections.RECENT_ACTIVITY);
            launchActionHelper.run();
            return true;
        }
        return false;
    }

    // SignalUIClient: the app leaves every decision about Signal's content to the SDK (null: the SDK's default)
    public Boolean canActivateContent(SignalActivation activation) { return null; }
    public Boolean canDeleteListCard(SignalActivation activation) { return null; }
    public JSONObject decorateCard(JSONObject cardJSONObject) { return null; }
    public void decorateContentNavigatorActivity(SignalContentNavigatorActivity navigatorActivity) { }
    public void decorateContentWebViewActivity(SignalContentWebViewActivity webActivity) { }
    public Notification decorateNotification(Notification notification) { return null; }
    public Intent decorateNotificationIntent(Intent intent) { return null; }
    public void didCloseSplashCard(SignalActivation activation, boolean closeAll) { }
    public View getContentNavigatorRowView(View view, ViewGroup parent, SignalActivation activation) { return null; }
    public int getNotificationIconResourceId() { return 0; }
    public String willExpandSplashCard(SignalActivation activation, String cardJSONString) { return null; }
}
