package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/** What the media player service tells the player views and the notification. */
public interface IMediaPlayerObserver {

    void handleStateChanged(MediaPlayerStates state);

    /** progress in percent of the track (above 100 for a live stream), and the time played */
    void handleProgressChanged(int progress, String elapsed);

    void handleStateChanged();

    void handleNetworkStateChanged(boolean isConnected);
}
