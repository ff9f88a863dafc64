// Stand-in for ExoPlayer 2's MediaSource (com.google.android.exoplayer2.source, not served): what a player plays.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
