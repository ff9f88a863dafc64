/*
 * Shows a pushed notification as an alert dialog inside its own window. The title, message,
 * notification id, queue id and action URL are read from the launch extras. A background task then
 * initializes the inherited config manager if it is missing. If the manager is available, the task
 * records a tracking hit when a queue id is present, clears the matching status-bar notification
 * and shows the dialog; otherwise the activity closes. Confirming the dialog runs the optional
 * action and finishes; cancelling it only finishes.
 */
package com.zalralor.devpackage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

public class NotificationServicePopupActivity extends BaseActivity {

    /**
     * Passed to showDialog and matched in onCreateDialog; it is the only dialog id handled here.
     */
    private static final int DIALOG_NOTIFICATION = 0;
    public static final String TAG = NotificationServicePopupActivity.class.getName();

    private int notificationId;
    private String message;
    private String title;
    private String queueId;
    private String actionUrl;
    private NotificationManager noteMan;


    /**
     * Falls back to the app name before showDialog, because onCreateDialog reads title when it
     * builds the dialog.
     */
    private Runnable resume = new Runnable() {

        @Override
        public void run() {
            if (Utils.isEmpty(title)) {
                title = confMan.getAppName();
            }
            noteMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            noteMan.cancel(notificationId);
            showDialog(DIALOG_NOTIFICATION);
        }

    };

    /**
     * Wraps finish() so it can be posted to the handler like resume.
     */
    private Runnable finish = new Runnable() {

        @Override
        public void run() {
            finish();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_service_popup);
        // Fixes portrait orientation on every API level except 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LinearLayout cont = (LinearLayout) findViewById(R.id.window_container);
        cont.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        // Extras must be read before the task starts, since onPostExecute checks queueId and
        // resume uses notificationId and title.
        processExtras();
        new RetrieveConfigurationTask().execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates the fields that the OK handler and tracking read afterwards.
        processExtras();
    }

    @Override
    protected void processExtras() {
        super.processExtras();

        // With no extras the fields keep their earlier values (null and 0 on a first launch).
        if (extras != null) {
            notificationId = extras.getInt("id");
            message = extras.getString("message");
            title = extras.getString("title");
            queueId = extras.getString("queueId");
            actionUrl = extras.getString("action");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch (id) {
        case DIALOG_NOTIFICATION:
            AlertDialog ad = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The action runs only for a non-empty URL; the activity finishes
                            // either way.
                            if (!Utils.isEmpty(actionUrl)) {
                                new LaunchActionHelper(NotificationServicePopupActivity.this, actionUrl, AppSections.RECENT_ACTIVITY).run();
                            }
                            finish();
                        }

                    })
                    .create();
            // Closes the activity on back press or outside tap, so the popup window does not stay
            // open without a dialog.
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();

                }
            });
            d = ad;
            break;

        }
        return d;
    }

    /**
     * Sends the tracking request on a new thread so the network call never blocks the UI; the
     * response is ignored. For example, queueId "42" produces the label "queue-42".
     */
    private void trackPush() {
        Thread t = ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                String trackingURL = confMan.getTrackingUrl("Push", Strings.build("queue-", queueId));
                HttpClient.get().makeHttpGetRequestGetString(trackingURL);
            }
        }, Strings.build(TAG, "->", "trackPush()"));
        t.start();
    }

    private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread so config initialization does not block the UI.
            if (confMan == null) {
                ConfigHelper.get().initConfigModel();
                initConfigManager();
                L.v(TAG, "Corner case - if at all, where configMan is null because there is no data on disk. Attempting to fetch tab data.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If initialization still left no config manager, the activity closes, because both
            // tracking and the title fallback need it.
            if (confMan == null) {
                handler.post(finish);
            } else {
                if (!Utils.isEmpty(queueId)) {
                    trackPush();
                }
                handler.post(resume);
            }
        }
    }

}
