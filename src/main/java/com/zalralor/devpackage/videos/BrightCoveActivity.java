/*
 * Plays one Brightcove video chosen by the token and id in the launch extras. A large progress
 * view shows while the catalog lookup runs asynchronously; on success the video is added to the
 * view and a one-shot "didSetVideo" listener hides the progress and starts playback. Lookup
 * failures and videos carrying an error property go through error, which shows a toast and closes
 * the activity.
 */
package com.zalralor.devpackage.videos;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class BrightCoveActivity extends BaseActivity {

    public static final String TAG = BrightCoveActivity.class.getName();
    private RelativeLayout progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightcove);
        String bcToken = extras.getString("bcToken");
        String bcVideoId = extras.getString("bcVideoId");

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        progress.setVisibility(View.VISIBLE);

        BrightcoveVideoView videoView = (BrightcoveVideoView) findViewById(R.id.video_view);

        Catalog catalog = new Catalog(bcToken);
        catalog.findVideoByID(bcVideoId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                String bcErrorMessage = video.getStringProperty("error");
                // A video whose "error" property is non-empty is treated like a failed lookup and
                // that message is shown.
                if(Utils.isEmpty(bcErrorMessage)) {
                    videoView.add(video);
                    EventEmitter eventEmitter = videoView.getEventEmitter();

                    // once drops the listener after its first event, so playback is started a
                    // single time.
                    eventEmitter.once("didSetVideo", new EventListener() {
                        @Override
                        public void processEvent(Event event) {
                            progress.setVisibility(View.GONE);
                            videoView.start();
                        }
                    });

                } else {
                    error(bcErrorMessage);
                }
            }

            @Override
            public void onError(String s) {
                error(s);
            }
        });

        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        // The controller is linked both ways: the view hosts it, it drives the view, and it is
        // anchored so it draws over the video.
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
    }

    private void error(String message) {
        // A null or empty message falls back to the generic cannot-play text.
        if(Utils.isEmpty(message)) {
            message = getString(R.string.error_cannot_play_video);
        }
        progress.setVisibility(View.GONE);
        MoroToast.makeText(message, Toast.LENGTH_SHORT);
        finish();
    }
}
