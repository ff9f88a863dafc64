package com.zalralor.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.L;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the music section's tracks (K_MUSIC_URL of each row) through android.media.MediaPlayer, one
 * playlist at a time, and tells its observers (player views, notification) each state and the progress.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String TAG = MediaPlayerService.class.getName();
    /** seconds a rewind moves */
    private static final int REWIND_STEP = 15000;
    private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<>();

    private final IBinder binder = new MediaStreamerBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaSessionCompat mediaSession;
    private List<DataRow> playlist = new ArrayList<>();
    private int current;
    private MediaPlayerStates state = MediaPlayerStates.IDLE;
    private boolean mpegStream;

    public class MediaStreamerBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final Runnable progressTask = new Runnable() {
        public void run() {
            if (player != null && state == MediaPlayerStates.PLAYING) {
                for (IMediaPlayerObserver o : observers)
                    o.handleProgressChanged(getProgress(), getElapsedTime());
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static void registerObserver(IMediaPlayerObserver observer) {
        if (!observers.contains(observer))
            observers.add(observer);
    }

    public static void unRegisterObserver(IMediaPlayerObserver observer) {
        observers.remove(observer);
    }

    /** tells the observers the network went up or down */
    public void broadcastNetorkConnectionChanged(Boolean isConnected) {
        for (IMediaPlayerObserver o : observers)
            o.handleNetworkStateChanged(isConnected);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSession == null ? null : mediaSession.getSessionToken();
    }

    private void setState(MediaPlayerStates newState) {
        state = newState;
        for (IMediaPlayerObserver o : observers)
            o.handleStateChanged(newState);
    }

    public MediaPlayerStates getPlayerState() {
        return state;
    }

    public void addPlaylist(List<DataRow> items) {
        playlist = new ArrayList<>(items);
        current = 0;
    }

    public List<DataRow> getCurrentPlaylist() {
        return playlist;
    }

    public DataRow getCurrentPlayingItem() {
        return current < playlist.size() ? playlist.get(current) : null;
    }

    /** plays the playlist's current track */
    public void startStreaming() {
        DataRow item = getCurrentPlayingItem();
        if (item == null)
            return;
        release();
        mpegStream = false;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        startService(new Intent(this, MediaPlayerNotificationService.class)); // the player's notification
        try {
            player.setDataSource(item.getValue(R.string.K_MUSIC_URL));
            setState(MediaPlayerStates.LOADING);
            player.prepareAsync();
        } catch (Exception e) {
            L.e(TAG, "Could not play " + item.getValue(R.string.K_MUSIC_URL), e);
            setState(MediaPlayerStates.IDLE);
        }
    }

    /** plays the item (added to the playlist when it isn't in it) */
    public void startStreaming(DataRow item) {
        int index = playlist.indexOf(item);
        if (index < 0) {
            playlist.add(item);
            index = playlist.size() - 1;
        }
        current = index;
        startStreaming();
    }

    public void startStreamingList(List<DataRow> items) {
        addPlaylist(items);
        startStreaming();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mpegStream = mp.getDuration() <= 0;
        mp.start();
        setState(MediaPlayerStates.PLAYING);
        for (IMediaPlayerObserver o : observers)
            o.handleStateChanged(MediaPlayerStates.REFRESH_TITLE);
        setState(current + 1 < playlist.size() ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
        state = MediaPlayerStates.PLAYING;
        handler.post(progressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(MediaPlayerStates.COMPLETED);
        if (current + 1 < playlist.size())
            playNextItem();
        else
            setState(MediaPlayerStates.IDLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e(TAG, "MediaPlayer error " + what + "/" + extra);
        release();
        setState(MediaPlayerStates.IDLE);
        return true;
    }

    public void playNextItem() {
        if (playlist.isEmpty())
            return;
        current = (current + 1) % playlist.size(); // no PLAY_NEXT: MediaPlayerLayout answers it with another next()
        startStreaming();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            setState(MediaPlayerStates.PAUSED);
        }
    }

    public void resume() {
        if (player != null && state == MediaPlayerStates.PAUSED) {
            player.start();
            setState(MediaPlayerStates.PLAYING);
            handler.post(progressTask);
        }
    }

    public boolean isPlaying() {
        return player != null && state == MediaPlayerStates.PLAYING;
    }

    public boolean isPaused() {
        return state == MediaPlayerStates.PAUSED;
    }

    /** seeks to the percent of the track */
    public void seekTo(int percent) {
        if (player != null && !mpegStream)
            player.seekTo((int) ((long) player.getDuration() * percent / 100));
    }

    public void rewindPlus() {
        if (player != null && !mpegStream) {
            MediaPlayerStates previous = state;
            player.seekTo(Math.min(player.getDuration(), player.getCurrentPosition() + REWIND_STEP));
            setState(MediaPlayerStates.REWIND_PLUS);
            state = previous;
        }
    }

    public void rewindMinus() {
        if (player != null && !mpegStream) {
            MediaPlayerStates previous = state;
            player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_STEP));
            setState(MediaPlayerStates.REWIND_MINUS);
            state = previous;
        }
    }

    /** percent played; above 100 for a live stream, which has no length */
    public int getProgress() {
        if (player == null)
            return 0;
        if (mpegStream)
            return 101;
        int duration = player.getDuration();
        return duration <= 0 ? 0 : (int) ((long) player.getCurrentPosition() * 100 / duration);
    }

    public String getElapsedTime() {
        int seconds = player == null ? 0 : player.getCurrentPosition() / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** whether the track is a live stream (no length) */
    public boolean getMpegStream() {
        return mpegStream;
    }

    /** a live stream's current song: not read from the stream here */
    public String getShoutCastSongTitle() {
        return "";
    }

    private void release() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void destroy(boolean stopSelf) {
        release();
        setState(MediaPlayerStates.DESTROYED);
        if (stopSelf)
            stopSelf();
    }

    @Override
    public void onDestroy() {
        release();
        if (mediaSession != null)
            mediaSession.release();
        super.onDestroy();
    }
}
