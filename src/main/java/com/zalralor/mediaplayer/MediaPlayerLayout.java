/*
 * A sliding music-player bar that inflates its layout, styles the controls and hands all playback
 * to a MediaPlayerHelper, while listening to that helper for state and progress callbacks. Opening
 * and closing are chains of translate animations: the end of one animation in onAnimationEnd
 * starts the next one. The handle slide-out leads to the player slide-in, and the player slide-out
 * leads to the handle slide-in. isPlayerOpen and the "is_player_open" preference record the
 * result. attach or reattach registers the observer, picks open or closed and calls manageState to
 * sync the controls, and cleanup unregisters it. Losing the network pauses playback and hides the
 * whole view.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.turfpath.app_23335.R;

import java.util.List;

public class MediaPlayerLayout extends LinearLayout implements
		IMediaPlayerLayout, IMediaPlayerObserver, Animation.AnimationListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Durations in milliseconds, given to setDuration for the player slide, the handle slide and
	 * the close-button fades.
	 */
	public static final int PLAYER_ANIMATION_SPEED = 700;
	public static final int HANDLE_ANIMATION_SPEED = 200;
	public static final int CLOSE_BUTTON_ANIMATION_SPEED = 500;

	public static final String TAG = MediaPlayerLayout.class.getName();

	private View v;
	private TextView elapsedTime;
	private ImageButton playButton;
	private ImageButton nextButton;
	private SeekBar seekBar;
	private LinearLayout controlsContainer;
	private TextView songTitle;
	private LinearLayout feedbackContainer;
	private PreferenceManager prefMan;
	private MediaPlayerHelper playerHelper = new MediaPlayerHelper();
	private AnimationDrawable eqAnimation;
	private ImageView playerHandle;
	private LinearLayout playerHandleWrapper;
	private Context context;
	/**
	 * Set to false by the end of closeAnimation and to true by the end of openAnimation, so it
	 * stays true for the whole 700 ms close slide. setPlayerUiState reads it to skip requests that
	 * match the current state.
	 */
	public boolean isPlayerOpen = true;
	private ProgressBar progress;
	private Animation openAnimation;
	private Animation closeAnimation;
	private Animation closeHandleAnimation;
	private Animation openHandleAnimation;

	private Animation closeButtonAppearAnimation;
	private Animation closeButtonDisappearAnimation;
	private ImageView closeButton;
	/**
	 * Only stored and returned through setWasPlaying and wasPlaying; nothing else in this class
	 * reads it.
	 */
	private boolean wasPlaying;

	/**
	 * The last state that handleStateChanged acted on. A repeat of the same state is ignored, for
	 * example PAUSED followed by PAUSED.
	 */
	private MediaPlayerStates currState = MediaPlayerStates.LOADING;

	/**
	 * Given the current item's GUID by a song-title click, just before the detail screen is
	 * started.
	 */
	private ReloadDataListener			reloadDataListner;
	
	/**
	 * The only values setPlayerUiState reacts to; any other int does nothing.
	 */
	public static final int PLAYER_UI_STATE_CLOSED = 1;
	public static final int PLAYER_UI_STATE_OPEN = 2;
	public static final int PLAYER_UI_STATE_GONE = 3;
	
	
	public MediaPlayerLayout(Context context) {
		super(context);
		initControls(context);
	}

	public MediaPlayerLayout(Context context, AttributeSet attr) {
		super(context, attr);
		// initControls sets every view field and animation, so it runs only when there is a
		// context.
		if (context != null)
			initControls(context);
	}
	
	
	@Override
	public void setReloadDataListener(ReloadDataListener reloadDataListener){
		this.reloadDataListner = reloadDataListener;
	}
	
	@Override
	public void removeReloadDataListener(){
		reloadDataListner = null;
	}
	
	
	/**
	 * --------------------- CONTENT HELPER -----------------
	 */

	public void addPlaylist(List<DataRow> rows) {
			playerHelper.addPlaylist(rows);
	}

	public void startStreaming() {
		playerHelper.startStreaming();
	}

	/**
	 * 
	 * 1- don't reset if you are playing/paused it.
	 * 
	 */
	public void startStreaming(DataRow dataRow) {
		// Streaming restarts only when nothing is current or the GUIDs differ, so choosing the
		// item already playing or paused keeps its position. dataRow must be non-null because
		// getValue is called on it.
		DataRow currPlaying = playerHelper.getCurrentPlayingItem();
		if (currPlaying == null
				|| !dataRow.getValue(R.string.K_GUID).equals(
						currPlaying.getValue(R.string.K_GUID))) {
			playerHelper.startStreaming(dataRow);
		}
	}

	/**
	 * ----------------- UI CHANGE ANIMATION HELPER
	 */

	public void playerSliderClose() {
		// v is the whole player container; when this slide ends, onAnimationEnd brings the handle
		// back.
		v.startAnimation(closeAnimation);
	}

	public void handleSliderClose() {
		playerHandleWrapper.startAnimation(closeHandleAnimation);
	}

	/**
	 * Both animations start at once, and each end triggers its own follow-up in onAnimationEnd.
	 */
	public void allSlidersClosed() {
		playerHandleWrapper.startAnimation(closeHandleAnimation);
		v.startAnimation(closeAnimation);
	}

	public void closeButtonAppear() {
		closeButton.startAnimation(closeButtonAppearAnimation);
	}

	public void setHandleVisibility(int visibility) {
		playerHandleWrapper.setVisibility(visibility);
	}

	public void setFeedbackVisibility(int visibility) {
		feedbackContainer.setVisibility(visibility);
	}

	public void setMediaPlayerContainerVisibility(int visibility) {
		v.setVisibility(visibility);
	}

	/**
	 * --------------------- UI HELPER -------------
	 */

	public void setPlayerUiState(int state) {
	
		// CLOSED and OPEN act only when isPlayerOpen differs from the request, so repeated
		// requests don't replay an animation; GONE hides everything with no animation.
		switch(state){
		case PLAYER_UI_STATE_CLOSED:
			if (isPlayerOpen)  
				close();
			break;
		case PLAYER_UI_STATE_OPEN:
			if (isPlayerOpen == false)
				open();
			break;
		case PLAYER_UI_STATE_GONE:
			allGone();
			break;
		}
		
	}

	@Override
	public void attach() {
		// Passing true makes reattach force the open sequence.
		reattach(true);
	}

	@Override
	public void reattach() {
		// When nothing is playing, the player is opened; while something plays, it is collapsed to
		// the handle.
		reattach(!playerHelper.isPlaying());
	}
	

	/**
	 * The observer is registered first, so later helper callbacks reach this view. Without a
	 * network, playback is paused and the layout is hidden, and no open or close runs.
	 */
	public void reattach(boolean closePlayer) {
		playerHelper.registerObserver(this);

		if (Utils.isNetworkUp()) {
			if (playerHelper.isPlaying() || playerHelper.isPaused()) {
				this.setVisibility(View.VISIBLE);
			}

			if (closePlayer) {
				// Clearing the flag lets the OPEN request pass the guard in setPlayerUiState, so
				// open() runs even when the flag was true.
				this.isPlayerOpen = false;
				setPlayerUiState(PLAYER_UI_STATE_OPEN);
			} else{
				setPlayerUiState(PLAYER_UI_STATE_CLOSED);
			}

				// Runs after the open or close request so the buttons, title and seek bar match
				// the helper's current state.
				manageState();
		} else {
			playerHelper.pause();
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * Used when the network comes back. It only re-registers and shows paused controls. The view
	 * becomes visible only if the helper is already playing.
	 */
	private void reattachInPausedState() {
		if (prefMan.getBoolean("is_player_include")) {
			playerHelper.registerObserver(this);
			makeControlsForPausedState();

			if (playerHelper.isPlaying()) {
				this.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void setWasPlaying(boolean wasPlaying){
		this.wasPlaying = wasPlaying;
	}
	
	@Override
	public boolean wasPlaying(){
		return this.wasPlaying;
	}

	/**
	 * Only the handle moves here. When closeHandleAnimation ends, onAnimationEnd slides the player
	 * in, so a full open takes 200 ms plus 700 ms.
	 */
	private void open() {
		playerHandleWrapper.startAnimation(closeHandleAnimation);
	}

	/**
	 * The handle is hidden at once. When closeAnimation ends, the handle slides back in and the
	 * player is set to GONE.
	 */
	private void close() {
		playerHandleWrapper.setVisibility(View.INVISIBLE);
		v.startAnimation(closeAnimation);
	}

	/**
	 * Hides the player parts, the handle and the close button without animating them; initControls
	 * ends with this, so the layout starts hidden.
	 */
	private void allGone() {
		makePlayerGone();
		makeHandleGone();
		makeCloseButtonGone();
	}

	/**
	 * Must inflate into this layout before any findViewById, because every lookup below searches
	 * the inflated children.
	 */
	private void initControls(final Context context) {
		this.context = context;

		prefMan = PreferenceManager.get();

		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.media_player, this);

		v = findViewById(R.id.media_player_container);

		controlsContainer = (LinearLayout) findViewById(R.id.controls_container);
		controlsContainer.setBackgroundResource(R.drawable.mp_nextnub2x);

		playButton = (ImageButton) findViewById(R.id.button_play);
		playButton.setBackgroundResource(R.drawable.mp_playnub2x);
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playerHelper.togglePlay();
			}
		});

		nextButton = (ImageButton) findViewById(R.id.button_next);
		// The next button draws no background of its own, so the controls container's background
		// shows through.
		nextButton.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playerHelper.next();
				makeControlsForLoadingState();
			}
		});

		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(this);
		// seek(SeekBar) is called on every touch event. Returning false lets the SeekBar still
		// handle the touch and report it to onProgressChanged.
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				playerHelper.seek((SeekBar) v);
				return false;
			}
		});

		// RoundRectShape takes eight radii, an x and a y for each of the four corners, so all
		// corners get the scaled 3 px radius.
		final int r = Utils.pix(3);
		float[] radii = new float[] { r, r, r, r,
				r, r, r, r };
		RoundRectShape shape = new RoundRectShape(radii, null, null);

		ShapeDrawable background = new ShapeDrawable(shape);
		background.getPaint().setColor(0xFF5A5D5A);

		ShapeDrawable primaryProgress = new ShapeDrawable(new RoundRectShape(radii, null, null));
		primaryProgress.getPaint().setColor(
				ThemeManager.get().getColor(R.string.K_MUSIC_PLAYER_PROGRESS));

		// The clip shows the primary shape from the left edge in proportion to its level, which
		// the SeekBar sets from progress: progress 30 of max 100 gives level 3000 of 10000, so 30%
		// of the width is drawn.
		ClipDrawable secondaryProgress = new ClipDrawable(primaryProgress,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);

		Drawable[] progresses = { background, secondaryProgress,
				secondaryProgress };
		LayerDrawable progressDrawable = new LayerDrawable(progresses);
		// These ids are how the SeekBar finds which layer is the background and which layers track
		// progress.
		progressDrawable.setId(0, android.R.id.background);
		progressDrawable.setId(1, android.R.id.secondaryProgress);
		progressDrawable.setId(2, android.R.id.progress);
		seekBar.setProgressDrawable(progressDrawable);

		int labelColor = ThemeManager.get().getColor(
				R.string.K_MUSIC_PLAYER_LABEL);
		int timeColor = ThemeManager.get().getColor(
				R.string.K_MUSIC_PLAYER_TIME);

		ShapeDrawable thumbDrawable = new ShapeDrawable(new OvalShape());
		thumbDrawable.getPaint().setColor(labelColor);

		// Round thumb, 11 px scaled, in the label color, offset 2 px scaled.
		int thumbDimension = Utils.pix(11);
		thumbDrawable.setIntrinsicHeight(thumbDimension);
		thumbDrawable.setIntrinsicWidth(thumbDimension);
		seekBar.setThumb(thumbDrawable);
		seekBar.setThumbOffset(Utils.pix(2));

		// One listener instance serves the title and the whole feedback bar, so a tap anywhere on
		// the text area opens the current item.
		OnSongTitleClickListener songTitleListener = new OnSongTitleClickListener();
		songTitle = (TextView) findViewById(R.id.song_title);
		songTitle.setTextColor(labelColor);
		songTitle.setDrawingCacheEnabled(false);
		songTitle.setOnClickListener(songTitleListener);

		elapsedTime = (TextView) findViewById(R.id.elapsed_time);
		elapsedTime.setTextColor(timeColor);

		playerHandleWrapper = (LinearLayout) findViewById(R.id.media_player_handle_wrapper);
		playerHandleWrapper.setBackgroundDrawable(MediaPlayerBuilder
				.newMediaPlayerHandle());

		playerHandle = (ImageView) findViewById(R.id.media_player_handle);
		playerHandle.setBackgroundResource(R.drawable.equalizer);
		// Tapping the equalizer handle starts the open sequence.
		playerHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open();
			}
		});

		progress = (ProgressBar) findViewById(R.id.loading);

		feedbackContainer = (LinearLayout) findViewById(R.id.feedbacks_container);
		feedbackContainer.setBackgroundResource(R.drawable.mp_blackbar2x);
		feedbackContainer.setOnClickListener(songTitleListener);

		// visibleArea.right is the visible window's right edge, used as the slide distance for the
		// player.
		final Rect visibleArea = new Rect();
		getWindowVisibleDisplayFrame(visibleArea);
		// Starts one full visible width to the left and ends in place.
		openAnimation = new TranslateAnimation(-visibleArea.right, 0, 0, 0);
		openAnimation.setDuration(PLAYER_ANIMATION_SPEED);
		openAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.decelerate_interpolator));
		openAnimation.setFillAfter(true);
		openAnimation.setAnimationListener(this);

		// Goes 100 px past the visible width so the bar ends fully off screen.
		closeAnimation = new TranslateAnimation(0, -(visibleArea.right + 100),
				0, 0);
		closeAnimation.setDuration(PLAYER_ANIMATION_SPEED);
		closeAnimation.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.decelerate_interpolator));
		closeAnimation.setFillAfter(true);
		closeAnimation.setAnimationListener(this);

		// The handle moves a fixed 54 px, not scaled by Utils.pix. Both handle animations report
		// to this class so the chain can continue.
		closeHandleAnimation = new TranslateAnimation(0, -54, 0, 0);
		closeHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
		closeHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				context, android.R.anim.decelerate_interpolator));
		closeHandleAnimation.setFillAfter(true);
		closeHandleAnimation.setAnimationListener(this);

		openHandleAnimation = new TranslateAnimation(-54, 0, 0, 0);
		openHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
		openHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(
				context, android.R.anim.decelerate_interpolator));
		openHandleAnimation.setFillAfter(true);
		openHandleAnimation.setAnimationListener(this);

		// The fades have no listener, so they never take part in the open and close chain.
		closeButtonAppearAnimation = Anims.newFadeIn();
		closeButtonAppearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
		closeButtonAppearAnimation.setFillAfter(true);

		closeButtonDisappearAnimation = Anims.newFadeOut();
		closeButtonDisappearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
		closeButtonDisappearAnimation.setFillAfter(true);

		closeButton = (ImageView) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// Start fully hidden; attach or reattach decides what appears.
		allGone();
	}

	/**
	 * The click, long-click and touch callbacks all lead to click(). The long-click and touch
	 * callbacks return true, which consumes the event.
	 */
	private class OnSongTitleClickListener implements View.OnClickListener,
			View.OnLongClickListener, View.OnTouchListener {

		@Override
		public void onClick(View v) {
			click();
		}

		@Override
		public boolean onLongClick(View v) {
			click();
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			click();
			return true;
		}

		/**
		 * Acts only when the "has_music_section" preference is true and an item is current. The
		 * reload listener, if set, is notified before the detail screen starts with the item's
		 * GUID in the "guid" extra.
		 */
		private void click() {
			if (prefMan.getBoolean("has_music_section")) {
				DataRow currentItem = playerHelper.getCurrentPlayingItem();
				if (currentItem != null) {
				
					if(reloadDataListner!=null){
						reloadDataListner.reloadData(currentItem.getValue(R.string.K_GUID));
					}
				
					final Intent intent = new Intent(App.get(),	MusicDetailActivity.class);
					// Needed because starting an activity from a Context that is not an Activity
					// requires a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("guid", currentItem.getValue(R.string.K_GUID));
					context.startActivity(intent);
					
				}
			}
		}
	}

	/**
	 * The closed state is saved as soon as the close slide starts, but the open state is saved
	 * only when the open slide ends. The close button fades out with the close slide and in with
	 * the open slide.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == closeAnimation) {

			prefMan.setBoolean("is_player_open", false);

			closeButton.startAnimation(closeButtonDisappearAnimation);
		} else if (animation == openAnimation) {
			closeButton.startAnimation(closeButtonAppearAnimation);
		}
	}

	/**
	 * Drives the chain. When the handle slide-out ends, the player slides in and the handle goes.
	 * When the player slide-out ends, the handle slides in and the player goes. When the handle
	 * slide-in ends, the equalizer starts. When the player slide-in ends, the open state is
	 * recorded.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {

		if (animation == closeHandleAnimation) {

			v.startAnimation(openAnimation);

			makePlayerVisibile();
			makeCloseButtonVisible();
			makeHandleGone();

		} else if (animation == closeAnimation) {

			playerHandleWrapper.startAnimation(openHandleAnimation);
			makePlayerGone();
			makeCloseButtonGone();

			makeHandleVisible();

			// Set only after the slide finishes; a CLOSED request during the slide still sees true
			// and starts close() again.
			isPlayerOpen = false;
		} else if (animation == openHandleAnimation) {
			makeHandleVisible();
			startEqAnimation();
		} else if (animation == openAnimation) {

			prefMan.setBoolean("is_player_open", true);
			isPlayerOpen = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	
	/**
	 * Returns an empty string when nothing is current.
	 */
	public String getCurrentPlayingItemId(){
		
		String id = "";
		
		
		DataRow currRow = playerHelper.getCurrentPlayingItem();
		
		if(currRow!=null){
			id = currRow.getValue(R.string.K_GUID);
		}
		
		return id;
	}
	
	
	/**
	 * Lets the next handleStateChanged act even if it repeats the last state.
	 */
	public void resetCurrState(){
		
		this.currState = MediaPlayerStates.LOADING;
		
	}
	
	public void makePlayerVisibile() {
		v.setVisibility(View.VISIBLE);
		feedbackContainer.setVisibility(View.VISIBLE);
		controlsContainer.setVisibility(View.VISIBLE);
	}

	public void makePlayerGone() {
		v.setVisibility(View.GONE);
		feedbackContainer.setVisibility(View.GONE);
		controlsContainer.setVisibility(View.GONE);
	}

	private void makeHandleVisible() {
		playerHandleWrapper.setVisibility(View.VISIBLE);
	}

	private void makeHandleGone() {
		playerHandleWrapper.setVisibility(View.GONE);
	}

	private void makeCloseButtonGone() {
		closeButton.setVisibility(View.GONE);
	}

	private void makeCloseButtonVisible() {
		closeButton.setVisibility(View.VISIBLE);
	}

	private void makeControlsForPausedState() {
		playButton.setImageResource(R.drawable.mp_playicon);
		playButton.setBackgroundResource(R.drawable.mp_playnub2x);

		stopEqAnimation();
		progress.setVisibility(View.GONE);
	}

	private void makeControlsForPlayingState() {
		playButton.setImageResource(R.drawable.mp_pauseicon2);
		playButton.setBackgroundResource(R.drawable.mp_playnub2x);

		progress.setVisibility(View.GONE);

		startEqAnimation();
	}

	/**
	 * Shows the spinner, resets the time to 00:00 and clears the play icon; the equalizer is left
	 * as it was.
	 */
	private void makeControlsForLoadingState() {
		progress.setVisibility(VISIBLE);
		elapsedTime.setText("00:00");
		playButton.setImageBitmap(null);
		playButton.setBackgroundResource(R.drawable.mp_playnub2x);
	}

	private void updateSongTitle(boolean currentlyLoading) {
		if (currentlyLoading)
			songTitle.setText("");
		else
			songTitle.setText(playerHelper.getCurrentTitle());
	}

	/**
	 * With "is_music_at_startup" set, loading controls show first. Streaming starts when the
	 * helper is neither playing nor paused; otherwise the helper's progress and time are copied in
	 * and the controls are set for playing or paused. Without that preference, only playing or
	 * paused controls are chosen.
	 */
	private void manageState() {
		updateSongTitle(false);

		if (prefMan.getBoolean("is_music_at_startup")) {
			makeControlsForLoadingState();
			if (!playerHelper.isPlaying()
					&& playerHelper.getPlayerState() != MediaPlayerStates.PAUSED) {
				startStreaming();
			} else {
				if (playerHelper.isPlaying()) {
					updateSongTitle(false);
					
					int progress = playerHelper.getProgress();

					seekBar.setProgress(progress);
					elapsedTime.setText(playerHelper.getElapsedTime());

					makeControlsForPlayingState();
				} else if (playerHelper.getPlayerState() == MediaPlayerStates.PAUSED) {
					updateSongTitle(false);

					int progress = playerHelper.getProgress();

					seekBar.setProgress(progress);
					elapsedTime.setText(playerHelper.getElapsedTime());

					makeControlsForPausedState();
				}
			}
		} else {
			if (playerHelper.isPlaying())
				makeControlsForPlayingState();
			else
				makeControlsForPausedState();
		}

		if (playerHelper.getPlaylistCount() > 1) {// hide next controls if
			// there is only one
			// item in a playlist
			showNextControls();
		} else {
			hideNextControls();
		}
	}

	/**
	 * The title is refreshed on every call, even a repeated one. The switch runs only on a state
	 * change, and PLAY_NEXT asks the helper to advance.
	 */
	@Override
	public void handleStateChanged(MediaPlayerStates state) {
		updateSongTitle(false);

		if (currState != state) {
			currState = state;

			switch (state) {
			case LOADING:
				makeControlsForLoadingState();
				break;
			case PLAYING:
				this.setVisibility(View.VISIBLE);
				makeControlsForPlayingState();
				break;
			case PAUSED:
				makeControlsForPausedState();
				break;
			case COMPLETED:
				makeControlsForPausedState();
				break;
			case IDLE:
				makeControlsForPausedState();
				break;
			case REFRESH_TITLE:
				updateSongTitle(false);
				break;
			case DESTROYED:
				makeControlsForLoadingState();
				break;
			case PLAY_NEXT:
				playerHelper.next();
				break;
			case SHOW_NEXT:
				showNextControls();
				break;
			case HIDE_NEXT:
				hideNextControls();
				break;
			default:
				makeControlsForLoadingState();
			}
		}

	}

	/**
	 * A progress above seekBar.getMax() hides the bar and sets title and time side by side.
	 * Otherwise the layout stacks them with a 7 px scaled top gap and moves the bar. Calling
	 * setProgress here reaches onProgressChanged with fromUser false, so it does not seek.
	 */
	@Override
	public void handleProgressChanged(int progress, String elapsed) {

		if (progress > seekBar.getMax()) {
			seekBar.setVisibility(GONE);
			songTitle.setPadding(0, 0, 0, 0);
			feedbackContainer.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			feedbackContainer.setOrientation(LinearLayout.VERTICAL);
			seekBar.setVisibility(VISIBLE);
			songTitle.setPadding(0, Utils.pix(7), 0, 0);
			seekBar.setProgress(progress);
		}

		elapsedTime.setText(elapsed);
	}

	/**
	 * When the network returns, the "is_player_include" preference is checked here and again in
	 * reattachInPausedState.
	 */
	@Override
	public void handleNetworkStateChanged(boolean isUp) {
		if (!isUp) {
			playerHelper.pause();
			this.setVisibility(View.GONE);
		} else if (prefMan.getBoolean("is_player_include")) {
			reattachInPausedState();
		}
	}

	/**
	 * Without the next button, the controls container narrows from 105 to 58 px (scaled); both
	 * widths are set on the existing layout params.
	 */
	private void hideNextControls() {
		nextButton.setVisibility(GONE);
		controlsContainer.getLayoutParams().width = Utils.pix(58);
	}

	private void showNextControls() {
		nextButton.setVisibility(VISIBLE);
		controlsContainer.getLayoutParams().width = Utils.pix(105);
	}

	// === ANIMATIONS

	private void startEqAnimation() {
		// Animates only while playing. A running animation is stopped and restarted from its first
		// frame; otherwise the drawable is rebuilt first, so eqAnimation is non-null at start().
		if (playerHelper.isPlaying()) {
			if (eqAnimation != null && eqAnimation.isRunning()) {
				eqAnimation.stop();
			} else {
				recreateEqAnimation();
			}

			eqAnimation.start();
		}
	}

	private void stopEqAnimation() {
		if (eqAnimation != null && eqAnimation.isRunning()) {
			eqAnimation.stop();
		}
	}

	/**
	 * Resets the handle background to the equalizer resource and takes it as the animation
	 * drawable to control.
	 */
	private void recreateEqAnimation() {

		playerHandle.clearAnimation();

		playerHandle.setBackgroundResource(R.drawable.equalizer);

		// The cast requires R.drawable.equalizer to inflate as an AnimationDrawable; any other
		// drawable type throws ClassCastException.
		eqAnimation = (AnimationDrawable) playerHandle.getBackground();
	}

	// === ACTIVITY LIFECYCLE

	@Override
	public void cleanup() {
		// After this the helper no longer calls back into this view; reattach registers it again.
		playerHelper.unRegisterObserver(this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Seeks only for user drags and never while loading.
		if (playerHelper.getPlayerState() != MediaPlayerStates.LOADING
				&& fromUser) {
			playerHelper.seek(progress);
		}
	}

	@Override
	public void setLayoutVisibility(int visible) {
		this.setVisibility(visible);
	}

	@Override
	public void updateMusicSettings() {
	}
	
	public interface ReloadDataListener {
		
		public void reloadData(String guid);
		
	}

	public void clearPlaylist() {
	}

	@Override
	public void loadSettings() {
	}

	@Override
	public void handleStateChanged() {
	}

}
