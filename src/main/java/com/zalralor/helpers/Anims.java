package com.zalralor.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** The app's view animations. */
public final class Anims {

	public static final int DURATION = 300;

	private Anims() {
	}

	public static Animation newFadeIn() {
		Animation a = new AlphaAnimation(0f, 1f);
		a.setDuration(DURATION);
		a.setFillAfter(true);
		return a;
	}

	public static Animation newFadeOut() {
		Animation a = new AlphaAnimation(1f, 0f);
		a.setDuration(DURATION);
		a.setFillAfter(true);
		return a;
	}
}
