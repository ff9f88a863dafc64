// Stand-in for the Brightcove player's BrightcoveVideoView (not served): a plain stand-in for the video platform.
// It takes a video, tells its emitter "didSetVideo", and keeps the play/pause state a MediaController shows.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

public class BrightcoveVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    private final EventEmitter eventEmitter = new EventEmitter();
    private MediaController mediaController;
    private boolean playing;

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void add(Video video) {
        eventEmitter.emit("didSetVideo");
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    @Override public void start() { playing = true; }
    @Override public void pause() { playing = false; }
    @Override public int getDuration() { return 0; }
    @Override public int getCurrentPosition() { return 0; }
    @Override public void seekTo(int pos) { }
    @Override public boolean isPlaying() { return playing; }
    @Override public int getBufferPercentage() { return 0; }
    @Override public boolean canPause() { return true; }
    @Override public boolean canSeekBackward() { return false; }
    @Override public boolean canSeekForward() { return false; }
    @Override public int getAudioSessionId() { return 0; }
}
