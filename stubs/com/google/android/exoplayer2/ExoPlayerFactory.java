// Stand-in for ExoPlayer 2's ExoPlayerFactory (com.google.android.exoplayer2, not served).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
