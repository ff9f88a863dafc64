package com.aldavio.sdk.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Wrapper class used to wrap either drawable or simple view animation so
 * that end users and even adapters that consume animation don't have to
 * differentiate between which type of animation they are dealing with.
 *
 */
public class AnimationWrapper {

	private static final String ANIMATION_DRAWABLE = "AnimationAdapter::ANIMATION_DRAWABLE";
	private static final String ANIMATION = "AnimationAdapter::ANIMATION";
	private static final String NONE = "AnimationAdapter::NONE";

	private Object animation = null;
	/**
	 * Stays NONE for any other object, including null; start and stop then do nothing.
	 */
	private String type = NONE;
	private ImageView imageView = null;

	private Animation.AnimationListener animListener = null;

	/**
	 * Constructor.
	 *
	 * @param animation Some type of animation
	 */
	public AnimationWrapper(Object animation, ImageView imageView) {
		this.animation = animation;
		this.imageView = imageView;

		// Set the animation type based on the type of animation
		this.setAnimType();

		this.setupListener();
	}

	/**
	 * Determines the type of animation that will be wrapped.
	 */
	private void setAnimType() {
		if (animation instanceof AnimationDrawable) {
			type = ANIMATION_DRAWABLE;
		}

		else if (animation instanceof Animation) {
			type = ANIMATION;
		}
	}

	/**
	 * Sets up a listener to listen for complete animations.
	 */
	private void setupListener() {
		// All callbacks are empty. Attaching this listener replaces any listener already set on an
		// Animation.
		this.animListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		};

		// Link to the animation
		if (type == ANIMATION) {
			((Animation) animation).setAnimationListener(animListener);
		}
		else if (animation instanceof Animation) {
		}
	}

	/**
	 * Starts the animation.
	 */
	public void start() {
		// Only the three constants are ever assigned to type, so equals and the identity check in
		// setupListener agree.
		if (type.equals(ANIMATION)) {
			imageView.startAnimation((Animation) animation);
		}
		else if (type.equals(ANIMATION_DRAWABLE)) {
			// The drawable replaces the view's current image so its frames show in this view; it
			// is set before starting.
			imageView.setImageDrawable((AnimationDrawable) animation);
			((AnimationDrawable) animation).start();
		}
	}

	/**
	 * Stops the animation.
	 */
	public void stop() {
		if (type.equals(ANIMATION)) {
			// clearAnimation cancels the view animation. A drawable's stop only halts it on the
			// current frame, and the image stays set.
			imageView.clearAnimation();
		}
		else if (type.equals(ANIMATION_DRAWABLE)) {
			((AnimationDrawable) animation).stop();
		}
	}
}
