/*
 * Handles incoming Firebase messages. Rover messages go to the Rover SDK when it is enabled. Every
 * other message is posted as a notification built from the data keys named in Config, and tapping
 * it reopens Main with those values as extras. All pushes share one notification id and one
 * PendingIntent request code, so a new push replaces the previous one. onNewToken sends a
 * refreshed token to the server, but only once both the app id and device id are known.
 */
package com.zalralor.devpackage.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalralor.config.ConfigHelper;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;

import io.rover.Rover;

import java.util.Map;

public class MoroGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "MoroGcmListenerService";
    private static final String CHANNEL_ID = "channel_gcm";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /**
     * Shows a notification for a received push message.
     *
     * @param message GCM message received.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        //check if it's rover
        if (Utils.isTrue(getString(R.string.rover_enabled)) && Rover.isRoverMessage(message)) {
            // Returning here keeps a Rover message from also appearing as this app's own
            // notification.
            Rover.handleRemoteMessage(message);
            return;
        }

        Map<String, String> data = message.getData();
        // Missing data keys come back as null from Map.get. Any exception while building or
        // posting the notification is only logged, so that message shows nothing.
        try {
            String msg = data.get(Config.C2DM_MESSAGE_EXTRA);
            String title = data.get(Config.C2DM_TITLE_EXTRA);
            String action = data.get(Config.C2DM_ACTION_EXTRA);
            String queue_id = data.get(Config.C2DM_QUEUE_ID);

            String appName = getString(R.string.app_name);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication());
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setAutoCancel(true);

            // Sets the small icon for the ticker
            builder.setSmallIcon(R.drawable.notification_icon);
            // The channel id is set here, but the channel is created further down, before notify.
            // Creating a channel that already exists does not change the existing one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(CHANNEL_ID);
            }
            // The large icon is skipped when App.get() returns null. Otherwise it is scaled to the
            // platform's notification large-icon width.
            if (App.get() != null) {
                Bitmap largeIcon = GraphicsHelper.getScaledBitmap(R.drawable.icon,
                        (int) getResources().getDimension(android.R.dimen.notification_large_icon_width));
                builder.setLargeIcon(largeIcon);
            }

            // The visible title is always the formatted app name. The pushed title is only passed
            // on in the intent.
            String header = String.format(getString(R.string.push_notification_from), appName);
            builder.setTicker(header);
            builder.setContentTitle(header);
            builder.setContentText(msg);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle = bigTextStyle.bigText(msg);
            builder.setStyle(bigTextStyle);

            Intent intent = new Intent(this, Main.class);
            // If Main is already on the stack, the activities above it are cleared and the
            // existing instance gets this intent instead of a new instance being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Config.C2DM_MESSAGE_EXTRA, msg);
            intent.putExtra(Config.C2DM_TITLE_EXTRA, title);
            intent.putExtra(Config.C2DM_ACTION_EXTRA, action);
            intent.putExtra("queueId", queue_id);
            // This is the same constant as the notification id used in notify below.
            intent.putExtra("id", 1136711151);
            // Request code 0 is shared by every push. On newer versions, CANCEL_CURRENT voids the
            // earlier PendingIntent, and ONE_SHOT lets the new one fire only once.
            PendingIntent contentIntent = Versions.preKitKat() ?
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT) :
                    PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence channelName = getResources().getString(R.string.app_name);
                NotificationChannel notificationChannel = new NotificationChannel(
                        CHANNEL_ID,
                        channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
            // A fixed id makes each push replace the one before it rather than stack up.
            mNotificationManager.notify(1136711151, builder.build());
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
    }

    /**
     * If either id is empty, the token is not sent, and nothing in this class tries again later.
     */
    @Override
    public void onNewToken(String token) {
        L.e(TAG, "Refreshed firebase token");

        /* register the new token with the server */
        String appId = ConfigHelper.getAppIdStatically();
        String deviceId = ConfigHelper.getDeviceIdStatically();

        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(deviceId))
            ServerUtilities.register(deviceId, appId, token);
    }
}
