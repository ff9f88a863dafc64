/*
 * When playback ends, stops and resets the shared player and clears ShowController's lastSound, so
 * the finished sound no longer counts as the last one played.
 */
package com.CyroDor;

import android.media.MediaPlayer;

class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundPlayerTask parent;

    SoundCompletionListener(SoundPlayerTask parent) {
        this.parent = parent;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
        mediaPlayer.reset();
        CyroDor.showController.lastSound = "";
    }
}
