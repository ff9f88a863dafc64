/*
 * Builds a new blinking animation on each call: alpha runs linearly from 1 to 0 over 500 ms. Six
 * reversed repeats give seven passes, about 3.5 seconds.
 */
package com.aldavio.sdk.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class IndicatorAnimation {

	public static Animation fadeInAndOut() {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(500L);
		animation.setRepeatCount(6);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}
}
