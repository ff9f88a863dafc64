/*
 * Plays one YouTube video whose id comes from the launching intent's "videoId" extra, and closes
 * at once with an error toast when that id is missing or empty. onCreate builds a
 * YouTubePlayerView in code, centers it in the empty layout's content container and starts
 * initialization with the api_key string resource. The activity is its own listener, so the ready
 * player comes back in onInitializationSuccess, which loads and plays videoId. A recoverable
 * initialization error shows the library's error dialog under RECOVERY_DIALOG_REQUEST, and the
 * dialog's result in onActivityResult starts initialization again.
 */
package com.zalralor.devpackage.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

  public static final String TAG = YouTubeActivity.class.getName();

  /**
   * Request code that links the recovery dialog opened in onInitializationFailure to the retry in
   * onActivityResult.
   */
  private static final int RECOVERY_DIALOG_REQUEST = 1;

  private String videoId;
  private YouTubePlayerView youTubeView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.empty_layout);

    Bundle extras = getIntent().getExtras();
    // With no extras at all, videoId stays null, and the empty check below rejects it.
    if(extras != null) {
      videoId = extras.getString("videoId");
    }

    if (Utils.isEmpty(videoId)) {
      MoroToast.makeText(getString(R.string.error), Toast.LENGTH_SHORT);
      // Returning right after finish() keeps the player from being created or initialized for an
      // activity that is already closing.
      finish();
      return;
    }

    youTubeView = new YouTubePlayerView(this);
    youTubeView.initialize(getString(R.string.api_key), this);

    RelativeLayout layout = (RelativeLayout) findViewById(R.id.content);
    layout.setGravity(Gravity.CENTER);
    layout.addView(youTubeView, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));

    disableVideoRecordingPossibility();
  }

  // Blocks screenshots and screen recording for one specific app
  private void disableVideoRecordingPossibility() {
    String appId = ConfigManager.get().getAppId();

    // Any other app id leaves the window flags as they are.
    if(!appId.equals("93314")) return;

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    // If the player restored its own state, the video is not loaded again.
    if (!wasRestored) {
      player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
      player.loadVideo(videoId);
      player.play();
    }
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    if (result.isUserRecoverableError()) {
      result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();

    } else {
      MoroToast.makeText(getString(R.string.error), Toast.LENGTH_SHORT);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // resultCode is not checked, so any return from the recovery dialog retries with the same key
    // and listener.
    if (requestCode == RECOVERY_DIALOG_REQUEST) {
      youTubeView.initialize(getString(R.string.api_key), this);
    }
  }

}
