/*
 * Shows playback from a MediaPlayerHelper as an ongoing status-bar notification built from a
 * custom RemoteViews player, and turns taps on its buttons back into helper calls. The helper
 * reports state changes to an inner observer, which patches the shared notificationPlayer view or
 * rebuilds it from the current item, then reposts the notification. The first PLAYING state
 * creates the builder, starts the service in the foreground and takes a Wi-Fi lock. Button taps
 * arrive as pending intents at onStartCommand, so control loops through the helper and back to the
 * observer. Observer paths check that notification is non-null, which only holds after
 * createNotification has set mBuilder.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

public class MediaPlayerNotificationService extends AbstractService {
    public static final String TAG = MediaPlayerNotificationService.class.getName();

    /**
     * Actions carried by the pending intents built in buildNotificationPlayer and matched in
     * onStartCommand.
     */
    public final static String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public final static String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public final static String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public final static String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
    public final static String ACTION_REWIND_PLUS = "com.zalralor.devpackage.ACTION_PLUS";
    public final static String ACTION_REWIND_MINUS = "com.zalralor.devpackage.ACTION_MINUS";

    /* Status bar notification variables */
    private Notification notification;
    /**
     * Created once in createNotification and reused afterwards; every later rebuild mutates and
     * rebuilds this same builder.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationMan;
    /**
     * One RemoteViews instance is reused for every rebuild, so setters accumulate on it rather
     * than starting from a fresh layout.
     */
    private RemoteViews notificationPlayer; //layout content
    private WifiManager.WifiLock wifiLock;
    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
    private static final String CHANNEL_ID = "channel_audio";

    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = new MediaPlayerHelper();
        mediaPlayerHelper.registerObserver(observer);

        notificationMan = (NotificationManager)App.get()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O; a one-element zero vibration pattern and a null
        // sound keep updates from buzzing or ringing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getResources().getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setVibrationPattern(new long[]{0L});
            mChannel.enableVibration(true);
            mChannel.setSound(null, null);
            notificationMan.createNotificationChannel(mChannel);
        }

        L.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {

        // Clears foreground state, the posted notification and the Wi-Fi lock before the observer
        // is detached.
        removeNotification();

        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart can deliver a null intent, which is ignored here.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_PLAY.equals(action)) {
                // Toggles only when stopped, so a repeated play tap never pauses, and a play is
                // tracked only when playback really starts.
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                if (mediaPlayerHelper.isPlaying())
                    mediaPlayerHelper.togglePlay();
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                mediaPlayerHelper.pause();
                removeNotification();
            } else if (ACTION_REWIND_PLUS.equals(action)) {
                mediaPlayerHelper.rewindPlus();
            } else if (ACTION_REWIND_MINUS.equals(action)) {
                mediaPlayerHelper.rewindMinus();
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Changes only the view; the caller must repost through updateNotification for it to show.
     */
    private void showPlay() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }

    private void showPause() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }

    /**
     * Skips all work when the helper has no current item, leaving notification as it was.
     */
    private void buildNotification() {
        DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();

        if (currentItem == null)
            return;

        String guid = currentItem.getValue(R.string.K_GUID);
        String title = currentItem.getValue(R.string.K_TITLE);
        String artist = currentItem.getValue(R.string.K_ARTIST);
        String url = UrlUtils.getListImageUrl(currentItem);

        String ticker = buildTickerText(artist, title);
        mBuilder.setTicker(ticker);

        // content
        RemoteViews player = buildNotificationPlayer(artist, title, url);
        // Sets the expanded layout; clearNotification sets the collapsed content instead.
        mBuilder.setCustomBigContentView(player);

        // inject click event
        Class cls = MusicDetailActivity.class;
        // Taps open the music detail screen only when the "has_music_section" preference is true,
        // otherwise the home screen.
        if (!prefMan.getBoolean("has_music_section"))
            cls = HomeActivity.class;

        Intent intent = new Intent(this, cls);
        intent.putExtra("guid", guid);
        intent.putExtra("artist", artist);
        intent.putExtra("song", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so a tap carries the latest track's guid, artist and title.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);

        notification = mBuilder.build();
    }

    private void clearNotification() {
        // Shows the loading text with an empty artist and a null url, so no image load starts, and
        // posts at once.
        mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));
        notification = mBuilder.build();
        updateNotification();
    }

    private String buildTickerText(String artist, String title) {
        // For title "Song" and artist "Band" this yields the now_playing text followed by " Song -
        // Band".
        return Strings.build(
                getResources().getString(R.string.now_playing),
                " ",
                title,
                " ",
                "-",
                " ",
                artist
        );
    }

    /**
     * Fills the shared player view with text, art, button states and click intents, and returns
     * it.
     */
    private RemoteViews buildNotificationPlayer(String artist, String song, String url) {
        if (notificationPlayer == null)
            notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
        notificationPlayer.setTextViewText(R.id.track, song);
        notificationPlayer.setTextViewText(R.id.artist, artist);

        // Resets the thumbnail to the app icon first so art from an earlier track is not left
        // showing while the new image loads.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);

        // Loads the art asynchronously as a center-cropped bitmap, bypassing the memory cache but
        // caching on disk, with the placeholder on error.
        if (!Utils.isEmpty(url))
            Glide.with(getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Writes into the shared view and reposts, since the notification was
                            // built before the image arrived.
                            notificationPlayer.setImageViewBitmap(R.id.thumbnail, bitmap);
                            updateNotification();
                        }
                    });

        // Shows pause while playing and play otherwise.
        if (mediaPlayerHelper.isPlaying())
            showPause();
        else
            showPlay();

        // Next is offered only when the playlist holds more than one item.
        if (mediaPlayerHelper.getPlaylistCount() > 1)
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        else
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);

        // notifyButton listeners
        Intent intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_PLAY);
        // All button intents use request code 0, but their differing actions make them distinct
        // pending intents.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_PAUSE);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_NEXT);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_CANCEL);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_REWIND_PLUS);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_plus, pendingIntent);

        intent = new Intent(this, MediaPlayerNotificationService.class);
        intent.setAction(ACTION_REWIND_MINUS);
        pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.forward_minus, pendingIntent);

        return notificationPlayer;
    }

    /**
     * Maps helper state changes onto the notification.
     */
    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            L.d(TAG, "********* New Play State " + state.toString());

            // COMPLETED and IDLE look like PAUSED; LOADING, DESTROYED and any unlisted state
            // replace the content with the loading placeholder.
            switch (state) {
                case PLAYING:
                    makeControlsForPlayingState();
                    break;
                case LOADING:
                    makeControlsForLoadingState();
                    break;
                case PAUSED:
                    makeControlsForPausedState();
                    break;
                case COMPLETED:
                    makeControlsForPausedState();
                    break;
                case IDLE:
                    makeControlsForPausedState();
                    break;
                case REFRESH_TITLE:
                    updatePlayerContent(false);
                    break;
                case DESTROYED:
                    updatePlayerContent(true);
                    break;
                case SHOW_NEXT:
                    showNextControls();
                    break;
                case HIDE_NEXT:
                    hideNextControls();
                    break;
                case REWIND_PLUS:
                    rewindPlus();
                    break;
                case REWIND_MINUS:
                    rewindMinus();
                    break;
                default:
                    makeControlsForLoadingState();
                    break;
            }
        }

        private void hideNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }

        private void showNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }

        /**
         * Both branches do nothing until a notification exists; true shows the loading
         * placeholder, false rebuilds from the current item.
         */
        private void updatePlayerContent(boolean clear) {
            if (notification != null) {
                if (clear)
                    clearNotification();
                else {
                    buildNotification();
                    updateNotification();
                }
            }
        }

        private void makeControlsForLoadingState() {
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {
            if (notification != null) {
                showPlay();
                updateNotification();
            }
        }

        /**
         * The first PLAYING state creates the notification; later ones rebuild it with the pause
         * button shown.
         */
        private void makeControlsForPlayingState() {
            if (notification == null)
                createNotification();
            else {
                showPause();
                updatePlayerContent(false);
            }
        }

        @Override
        public void handleNetworkStateChanged(boolean isConnected) {
            // Runs for both connected and disconnected reports, marking playback paused and then
            // removing the notification.
            makeControlsForPausedState();
            removeNotification();
        }

        /**
         * REWIND states leave the notification as it is; the seek itself happens in the helper
         * through onStartCommand.
         */
        public void rewindPlus() {

        }

        public void rewindMinus() {

        }
    }

    /*
        ********Notification methods*****************
        */
    //Create the Notification only when needed
    private void createNotification() {
        try {
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setWhen(System.currentTimeMillis());
            // An ongoing notification cannot be swiped away; the cancel button removes it through
            // ACTION_CANCEL.
            mBuilder.setOngoing(true);

            mBuilder.setVibrate(new long[]{0L});

            // On Android O and later the notification must name the channel made in onCreate.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder.setChannelId(CHANNEL_ID);

            // player view
            buildNotification();

            // TAG.hashCode() is the one id shared by startForeground, notify and cancel, so all of
            // them act on the same notification.
            startForeground(TAG.hashCode(), notification);

            WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps the radio awake while streaming; it is taken at most once
            // and released in removeNotification.
            wifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
            if (!wifiLock.isHeld())
                wifiLock.acquire();
        } catch (Exception e) {
            // Any failure is only logged, which can leave the service without foreground status or
            // a Wi-Fi lock.
            L.e(TAG, "Error in createNotification", e);
        }
    }

    private void removeNotification() {
        // Removes the foreground notification as well as the foreground state.
        stopForeground(true); //action to clear foreground from the service
        notificationMan.cancel(TAG.hashCode());
        // Nulling this makes the observer skip updates until the next PLAYING state creates a new
        // notification.
        notification = null;
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();

    }

    private void updateNotification() {
        // Rebuilds from mBuilder so changes made to the shared RemoteViews take effect.
        notification = mBuilder.build();
        if (notification != null)
            notificationMan.notify(TAG.hashCode(), notification);
    }
}
