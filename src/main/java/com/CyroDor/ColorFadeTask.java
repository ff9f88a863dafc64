package com.CyroDor;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

final class ColorFadeTask implements Runnable {
	final int startColor;
	final int endColor;
	final int duration;
	ColorFadeTask(int _startColor, int _endColor, int _duration) {
		startColor = _startColor;
		endColor = _endColor;
		duration = _duration;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		if (CyroDor.showController.started) {
			ValueAnimator colorAnimation;
			colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
					startColor, endColor);
			colorAnimation.setDuration(duration);
			colorAnimation
			.addUpdateListener(new ColorFadeUpdateListener(this));
			colorAnimation.start();
		}
	}
}
