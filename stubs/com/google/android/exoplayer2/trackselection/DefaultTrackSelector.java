// Stand-in for ExoPlayer 2's DefaultTrackSelector (not served): MediaPlayer picks the tracks itself.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
