/*
 * Implements the IMediaPlayerObserver callbacks with empty bodies, so a subclass such as the
 * notification service's observer overrides only the events it handles.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

    @Override
    public void handleStateChanged(MediaPlayerStates state) {

    }

    @Override
    public void handleProgressChanged(int pixels, String currentSeekTime) {

    }

	@Override
	public void handleStateChanged() {		
	}

    @Override
    public void handleNetworkStateChanged(boolean isConnected) {

    }
}
