/*
 * Plays one video full screen from the Uri given to launch, and closes itself when playback
 * reaches the end. launch starts it for a result with code 105, which Main turns into a rerun of
 * the current startup task. The ExoPlayer instance is built in onCreate, played from onStart,
 * paused in onStop and released in onDestroy. The playback position is saved and restored when the
 * activity is recreated.
 */
package com.zalralor.devpackage.startup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;

public class VideoViewActivity extends AppCompatActivity {

    private static final String DATA_EXTRA = "data_extra";
    private static final String POSITION = "Position";
    /**
     * Must stay equal to the request code that Main's onActivityResult checks for a finished
     * preroll.
     */
    private static final int DELETED_RC = 105;

    public static final String TAG = VideoViewActivity.class.getSimpleName();
    private long position;
    private PlayerView pvMain;
    private SimpleExoPlayer absPlayer;

    public static void launch(final Activity activity, final Uri videoUri) {
        final Intent intent = new Intent(activity, VideoViewActivity.class);
        intent.putExtra(DATA_EXTRA, videoUri);
        activity.startActivityForResult(intent, DELETED_RC);
    }

    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        disableVideoRecordingPossibility();

        setContentView(R.layout.activity_video_view);

        initViews();
    }

    private void disableVideoRecordingPossibility() {
        // Only this app id gets FLAG_SECURE, which keeps the window's content out of screenshots
        // and screen recordings; every other app returns unchanged.
        if (!ConfigManager.get().getAppId().equals("93314")) return;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void initViews() {
        pvMain = findViewById(R.id.videoFullScreenPlayer);

        absPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector());

        String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
        // launch always puts the Uri under DATA_EXTRA, so extras are present when the activity is
        // started through it.
        final Uri videoUri = (Uri)getIntent().getExtras().get(DATA_EXTRA);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);

        absPlayer.prepare(mediaSource);
        // Finishing on STATE_ENDED returns to the caller, whose onActivityResult then receives
        // request code 105.
        absPlayer.addListener(new Player.EventListener() { // the app goes on when the preroll has played
            @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) finish();
            }
        });

        absPlayer.setPlayWhenReady(true);

        pvMain.setPlayer(absPlayer);
    }

    /**
     * Detaches the view before release. absPlayer is null afterwards, so this runs only from
     * onDestroy, the last callback that uses the player.
     */
    private void stopPlayer(){
        pvMain.setPlayer(null);
        absPlayer.release();
        absPlayer = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The literal equals POSITION, which onRestoreInstanceState reads. Playback is paused
        // while state is saved.
        savedInstanceState.putLong("Position", absPlayer.getCurrentPosition());
        absPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart, so the seek happens after onStart has already resumed
        // playback.
        position = savedInstanceState.getLong(POSITION);
        absPlayer.seekTo(position);
    }

    @Override
    public void onStart(){
        super.onStart();

        absPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onStop(){
        // This field is not written to the bundle; recreation relies on the position saved in
        // onSaveInstanceState.
        position = absPlayer.getCurrentPosition();
        absPlayer.setPlayWhenReady(false);

        super.onStop();
    }

    @Override protected void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }
}
