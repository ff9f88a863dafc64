/*
 * Shows a compact music bar that lets the user play or pause, skip to the next item, and tap
 * through to details, with its controls kept in step with a MediaPlayerHelper. The constructors
 * inflate the layout and wire the buttons. loadSettings then decides, once, whether the bar starts
 * hidden. attach registers a private observer and either syncs the controls through manageState
 * or, when offline, runs the observer's network handler directly. Helper callbacks and manageState
 * both switch between playing, paused and loading looks by toggling the play button against the
 * loading container. The isMusicAvailable flag gates the state sync and the network handling.
 */
package com.zalralor.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerLayoutPro extends RelativeLayout implements IMediaPlayerLayout {
	public static final String TAG = MediaPlayerLayoutPro.class.getName();

	private MediaPlayerHelper mediaPlayerHelper;

	private ImageButton playButton;
	private ImageButton nextButton;
	
	private LinearLayout loadingContainer;
	private LinearLayout controlsContainer;
	private RelativeLayout playerContainer;

	private TextView songTitle;
	private PreferenceManager prefMan;

	/**
	 * Only stored and returned through the interface getter and setter; nothing in this class
	 * reads it.
	 */
	private boolean wasPlaying;
	private Activity activity;
	private boolean noStartupMusic;

	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	/**
	 * Starts true, is overwritten from the "is_player_include" preference in loadSettings, and is
	 * forced back to true by updateMusicSettings.
	 */
	private boolean isMusicAvailable = true;
	/**
	 * Makes loadSettings run its body once per instance, so later calls never change visibility.
	 */
	private boolean settingsLoaded = false;

	private List<String> updates = new ArrayList<String>();

	private int labelColor = 0;

	public MediaPlayerLayoutPro(Context context) {
		super(context);
		// The context must be an Activity or this cast throws ClassCastException; the activity is
		// used for inflation and to start the detail screen.
		activity = (Activity) context;
		init();
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		init();
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (Activity) context;
		init();
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#setWasPlaying(boolean)
	 */
	@Override
	public void setWasPlaying(boolean wasPlaying) {
		this.wasPlaying = wasPlaying;
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#wasPlaying()
	 */
	@Override
	public boolean wasPlaying() {
		return wasPlaying;
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#updateMusicSettings()
	 */
	@Override
	public void updateMusicSettings() {
		// Re-enables music even if loadSettings turned it off, registers the observer again, and
		// makes both the inner container and this view visible.
		isMusicAvailable = true;
		mediaPlayerHelper.registerObserver(observer);
		playerContainer.setVisibility(View.VISIBLE);
		showPlayer();
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#loadSettings()
	 */
	@Override
	public void loadSettings() {
		if (!settingsLoaded) {
			settingsLoaded = true;
			// True when startup music is off or the config lacks a "MusicViewController" section.
			noStartupMusic = !prefMan.getBoolean("is_music_at_startup") || !ConfigManager.get().hasSection("MusicViewController") ? true : false;
			isMusicAvailable = prefMan.getBoolean("is_player_include");
			// When startup music is off the bar is hidden, but its background is still replaced,
			// so it is ready if shown later.
			if (!prefMan.getBoolean("is_music_at_startup")) {
				setVisibility(GONE);
				setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
			}

			// Being offline hides the bar whatever the preferences say.
			if (!Utils.isNetworkUp()) {
				setVisibility(GONE);
			}
		}
	}

	private void init() {
		mediaPlayerHelper = new MediaPlayerHelper();

		labelColor = ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_LABEL);

		LayoutInflater.from(activity).inflate(R.layout.media_player_pro, this);

		// The base value 34 is converted for device size and then to pixels; the result becomes
		// the fixed height of playerContainer below.
		final int h = Utils.pix(Utils.deviceSizeConversion(new Point(34, 0)).x);

		prefMan = PreferenceManager.get();

		playButton = (ImageButton) findViewById(R.id.button_play);
		playButton.setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayerHelper.togglePlay();
			}
		});

		nextButton = (ImageButton) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaPlayerHelper.next();
				// Shows the loading look at once, so the user gets feedback before the helper
				// reports a new state.
				makeControlsForLoadingState();
			}
		});

		loadingContainer = (LinearLayout) findViewById(R.id.recent_loading_container);
		loadingContainer.setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());

		controlsContainer = (LinearLayout) findViewById(R.id.controls_container);
		// The footer colour from launcher data is passed through getHsvChange with -0.025f to give
		// the controls strip its background.
		controlsContainer.setBackgroundColor(GraphicsHelper.getHsvChange(ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA),
				-0.025f));
		// The next button starts hidden; manageState or a SHOW_NEXT callback reveals it.
		hideNextControls();

		playerContainer = (RelativeLayout) findViewById(R.id.mediaplayer_container);
		playerContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
		playerContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the detail screen only when the music-section preference is set and
				// something is playing; the item's guid is the only extra passed.
				if (prefMan.getBoolean("has_music_section")) {
					final DataRow nowPlaying = mediaPlayerHelper.getCurrentPlayingItem();
					if (nowPlaying != null) {
						final Intent albumIntent = new Intent(App.get(), MusicDetailActivity.class);
						albumIntent.putExtra("guid", nowPlaying.getValue(R.string.K_GUID));
						activity.startActivity(albumIntent);
					}
				}
			}
		});
		// Overrides the inflated height with the device-scaled value computed above.
		ViewGroup.LayoutParams containerParams = playerContainer.getLayoutParams();
		containerParams.height = h;
		playerContainer.setLayoutParams(containerParams);

		songTitle = (TextView) findViewById(R.id.song_title);
	}

	/**
	 * Shows the player.
	 */
	private void showPlayer() {
		setVisibility(View.VISIBLE);
		setBackgroundDrawable(MediaPlayerBuilder.newProMediaPlayerButtonBackground());
	}

	/**
	 * Hides the player.
	 */
	private void hidePlayer() {
		setVisibility(View.GONE);
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#attach()
	 */
	@Override
	public void attach() {
		// When nothing is playing, visibility is left as loadSettings set it.
		if (mediaPlayerHelper.isPlaying()) {
			showPlayer();
		}
		mediaPlayerHelper.registerObserver(observer);
		// Offline, this behaves like a network-down callback: it pauses playback and hides the bar
		// when music is available.
		boolean networkUp = Utils.isNetworkUp();
		if (networkUp) {
			manageState();
		} else {
			observer.handleNetworkStateChanged(networkUp);
		}
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#reattach()
	 */
	@Override
	public void reattach() {
		attach();
	}

	/**
	 * Registers the observer with <code>mediaPlayerHelper</code> and shows
	 * the controls in their paused state.
	 */
	private void attachInPausedState() {
		// Does nothing when music is unavailable, so the bar stays hidden.
		if (isMusicAvailable) {
			setVisibility(View.VISIBLE);
			mediaPlayerHelper.registerObserver(observer);
			updateSongTitle(false);
			makeControlsForPausedState();
		}
	}

	public void startStreaming() {
		mediaPlayerHelper.startStreaming();
	}

	/**
	 * Updates the display of the current song's title.
	 */
	private void updateSongTitle(boolean clear) {
		// Clearing is used for LOADING, COMPLETED and DESTROYED, so no stale title shows between
		// tracks.
		if (clear) {
			songTitle.setText("");
		} else {
			songTitle.setText(mediaPlayerHelper.getCurrentTitle());
		}
	}

	private void makeControlsForLoadingState() {
		// INVISIBLE rather than GONE keeps the button's space, so the loading container appears in
		// place without shifting the layout.
		playButton.setVisibility(View.INVISIBLE);

		loadingContainer.setVisibility(View.VISIBLE);
	}

	private void makeControlsForPausedState() {
		loadingContainer.setVisibility(View.INVISIBLE);

		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_playicon2);
	}

	private void makeControlsForPlayingState() {
		loadingContainer.setVisibility(View.INVISIBLE);

		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_pauseicon2);
	}

	/**
	 * Derives the controls from the helper: playing gives the pause icon, PAUSED gives the play
	 * icon, and any other state shows loading and starts streaming.
	 */
	private void manageState() {
		if (isMusicAvailable) {
			if (mediaPlayerHelper.isPlaying()) {
				updateSongTitle(false);
				makeControlsForPlayingState();
			} else {

				if (mediaPlayerHelper.getPlayerState() == MediaPlayerStates.PAUSED) {
					updateSongTitle(false);
					makeControlsForPausedState();
				} else {
					// Any state other than playing or PAUSED, such as IDLE, ends up here and
					// starts streaming.
					makeControlsForLoadingState();
					if (mediaPlayerHelper.getPlayerState() != MediaPlayerStates.PAUSED) {
						startStreaming();
					} else {
						updateSongTitle(false);
						makeControlsForPausedState();
					}
				}

			}
			// The next button needs at least two playlist items; a count of 1 hides it and clears
			// the strip background.
			if (mediaPlayerHelper.getPlaylistCount() > 1) {
				showNextControls();
			} else {
				hideNextControls();
			}
		}
	}

	private void hideNextControls() {
		nextButton.setVisibility(View.GONE);
		controlsContainer.setBackgroundDrawable(null);
	}

	private void showNextControls() {
		nextButton.setVisibility(View.VISIBLE);
		controlsContainer.setBackgroundDrawable(MediaPlayerBuilder.newProTexturedBackground());
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#cleanup()
	 */
	@Override
	public void cleanup() {
		// Undoes the registration done by attach; attach or reattach registers the observer again.
		mediaPlayerHelper.unRegisterObserver(observer);
	}

	/* (non-Javadoc)
	 * @see com.zalralor.mediaplayer.IMediaPlayerLayout#setLayoutVisibility(int)
	 */
	@Override
	public void setLayoutVisibility(int visibility) {
		setVisibility(visibility);
	}

	/**
	 * Receives helper callbacks and maps them onto the same control-state methods that manageState
	 * uses.
	 */
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		@Override
		public void handleProgressChanged(int percentage, String audio) {
			// Re-derives the whole control state on each progress update instead of relying on
			// state-change events alone.
			manageState();
		}

		/* (non-Javadoc)
		 * @see com.zalralor.mediaplayer.MediaPlayerObserverAdapter#handleStateChanged(com.zalralor.constants.MediaPlayerStates)
		 */
		@Override
		public void handleStateChanged(MediaPlayerStates state) {
			// A state with no case here leaves the view unchanged; only PLAYING and PLAY_NEXT make
			// the bar visible.
			switch (state) {
			case PLAYING: {
				makeControlsForPlayingState();
				showPlayer();
				updateSongTitle(false);
				break;
			}
			case REFRESH_TITLE: {
				updateSongTitle(false);
				break;
			}
			case IDLE: {
				updateSongTitle(false);
				makeControlsForPausedState();
				break;
			}
			case LOADING: {
				updateSongTitle(true);
				makeControlsForLoadingState();
				break;
			}
			case PAUSED:{
				updateSongTitle(false);
				makeControlsForPausedState();
				break;				
			}
			case COMPLETED: {
				updateSongTitle(true);
				break;
			}
			case DESTROYED: {
				updateSongTitle(true);
				break;
			}
			// Lets the helper toggle the next button directly, independent of the playlist-count
			// check in manageState.
			case HIDE_NEXT: {
				hideNextControls();
				break;
			}
			case SHOW_NEXT: {
				showNextControls();
				break;
			}
			case PLAY_NEXT: {
				showPlayer();
				makeControlsForLoadingState();
				break;
			}
			}
		}

		/* (non-Javadoc)
		 * @see com.zalralor.mediaplayer.MediaPlayerObserverAdapter#handleNetworkStateChanged(boolean)
		 */
		@Override
		public void handleNetworkStateChanged(boolean networkUp) {
			// Network changes are ignored while music is unavailable. A reconnect shows the bar in
			// paused form and does not resume playback, while a loss pauses and hides it.
			if (isMusicAvailable) {
				if (networkUp) {
					attachInPausedState();
				} else {
					mediaPlayerHelper.pause();
					setVisibility(View.GONE);
				}
			}
		}

	}
}
