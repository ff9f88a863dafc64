package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.helpers.L;

/** pauses the music when the headset is unplugged (HomeActivity registers it for ACTION_HEADSET_PLUG) */
public class AudioStateBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = AudioStateBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (isInitialStickyBroadcast() || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                return;
            }
            if (intent.getIntExtra("state", -1) == 0 && MediaPlayerTask.isMediaStreamerBound()
                    && MediaPlayerTask.getMediaStreamer().isPlaying()) {
                MediaPlayerTask.getMediaStreamer().pause();
            }
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
    }
}
