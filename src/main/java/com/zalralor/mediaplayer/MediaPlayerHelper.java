/*
 * Forwards player commands and queries to the MediaPlayerService returned by
 * MediaPlayerTask.getMediaStreamer(). Each method first resolves that service and keeps it once
 * found; while none is available, commands do nothing and queries return defaults such as null, 0,
 * false, "" or IDLE. Observer registration goes to static methods on the service, so it works even
 * before a service exists.
 */
package com.zalralor.mediaplayer;

import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.SeekBar;

import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.util.List;

public class MediaPlayerHelper {

    /**
     * Uses only the cached service without trying to resolve it, so it returns null until the
     * constructor or another call has found one.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        if (mediaPlayerService != null) {
            return mediaPlayerService.getMediaSessionToken();
        } else {
            return null;
        }
    }

    /**
     * Set once found and never cleared.
     */
    private MediaPlayerService mediaPlayerService;
	public static final String TAG = MediaPlayerHelper.class.getName();

	public MediaPlayerHelper() {
		updateMediaPlayerService();
	}

	public void registerObserver(IMediaPlayerObserver iMediaPlayerObserver) {
		MediaPlayerService.registerObserver(iMediaPlayerObserver);
	}

	public void unRegisterObserver(IMediaPlayerObserver iMediaPlayerObserver) {
		MediaPlayerService.unRegisterObserver(iMediaPlayerObserver);
	}

	/**
	 * Tries to resolve the service on every call while it is still null; returns whether one is
	 * available.
	 */
	private boolean updateMediaPlayerService() {
		if(mediaPlayerService == null) {
			mediaPlayerService = MediaPlayerTask.getMediaStreamer();
		}
		return mediaPlayerService != null;
	}
	
	void addPlaylist(List<DataRow> playlist) {
		if(updateMediaPlayerService()) {
			mediaPlayerService.addPlaylist(playlist);
		}		
	}
	
	void startStreaming() {
		if(updateMediaPlayerService()) {
			mediaPlayerService.startStreaming();
		}				
	}

	public void startStreaming(DataRow newItem) {
		if(updateMediaPlayerService()) {
			mediaPlayerService.startStreaming(newItem);
		}
	}
	
	void pause() {
		if(updateMediaPlayerService()) {
			mediaPlayerService.pause();
		}
	}
	
	void next() {
		Log.i(TAG, "--play next");
		if(updateMediaPlayerService()) {
			Log.i(TAG, "--play next - playNextItem");
			mediaPlayerService.playNextItem();
		}
	}

	public DataRow getCurrentPlayingItem() {
		if(updateMediaPlayerService()) {
			return mediaPlayerService.getCurrentPlayingItem();
		}
		return null;
	}

	public int getPlaylistCount() {
		if(updateMediaPlayerService()) {
			// A null playlist is reported as a count of 0.
			List<DataRow> playlist = mediaPlayerService.getCurrentPlaylist();
			if(playlist != null) {
				return playlist.size();
			}
		}
		return 0;
	}

	String getCurrentTitle() {
		try {
			if(updateMediaPlayerService()) {
				// For MPEG streams a non-empty ShoutCast title wins; otherwise the current item's
				// title is used. Any exception, such as having no current item, gives "".
				if(mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
					return mediaPlayerService.getShoutCastSongTitle();
				}
				return mediaPlayerService.getCurrentPlayingItem().getValue(R.string.K_TITLE);
			}
		} catch (Exception e) {
			Log.w(TAG, "", e);
		}
		return "";
	}

	/**
	 * Returns 0 for MPEG streams and otherwise the caller's value unchanged, including when no
	 * service is available.
	 */
	int getProgress(int progress) {
		if(updateMediaPlayerService()) {
			if(mediaPlayerService.getMpegStream())
				progress = 0;
		}
		return progress;
	}
	
	public boolean isPlaying() {
		if(updateMediaPlayerService()) {
			return mediaPlayerService.isPlaying();
		}
		return false;
	}
	
	public boolean isPaused() {
		if(updateMediaPlayerService()) {
			return mediaPlayerService.isPaused();
		}
		return false;
	}

	public void playNextItem() {
		if(updateMediaPlayerService()) {
			mediaPlayerService.playNextItem();
		}
	}

	void seek(int val) {
		if(updateMediaPlayerService()) {
			mediaPlayerService.seekTo(val);
		}		
	}

	public void seek(SeekBar seekBar) {
		// Seeks only while playing, and a progress of 0 is ignored.
		if(updateMediaPlayerService() && mediaPlayerService.isPlaying()) {
			int progress = seekBar.getProgress();
			if(progress > 0) {
				mediaPlayerService.seekTo(progress);
			}							
		}
	}

	MediaPlayerStates getPlayerState() {
		if(updateMediaPlayerService()) {
			return mediaPlayerService.getPlayerState();
		}
		return MediaPlayerStates.IDLE;
	}
	
	public void togglePlay() {
		if(updateMediaPlayerService()) {
			// PAUSED and not playing resumes; IDLE and not playing starts streaming; playing
			// pauses. Any other state while not playing does nothing.
			if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				mediaPlayerService.resume();
			} else if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE) {
				mediaPlayerService.startStreaming();
			} else if (mediaPlayerService.isPlaying()) {
				mediaPlayerService.pause();
			}
		}
	}

	String getElapsedTime() {
		if(updateMediaPlayerService()) {
			return mediaPlayerService.getElapsedTime();
		}
		return "";
	}

	int getProgress() {
		if(updateMediaPlayerService()) {
			return mediaPlayerService.getProgress();
		}
		return 0;
	}

	public boolean isStreamAlreadyPlaying(String guid) {
		DataRow playingItem = getCurrentPlayingItem();
		// Checks for null so an item without a GUID gives false; a null guid argument also gives
		// false.
		return playingItem != null && playingItem.getValue(R.string.K_GUID) != null && playingItem.getValue(R.string.K_GUID).equals(guid);
	}

    public void startStreamingList(List<DataRow> playItems) {
		if(updateMediaPlayerService()) {
			mediaPlayerService.startStreamingList(playItems);
		}
    }

	public void rewindPlus() {
		if(updateMediaPlayerService()) {
			mediaPlayerService.rewindPlus();
		}
	}

	public void rewindMinus() {
		if(updateMediaPlayerService()) {
			mediaPlayerService.rewindMinus();
		}
	}
}
