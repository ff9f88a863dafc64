package com.CyroDor;

import android.animation.ValueAnimator;

class ColorFadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	ColorFadeTask _p;

	ColorFadeUpdateListener(ColorFadeTask p) {
		_p = p;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		CyroDor.rootLayout.setBackgroundColor((Integer) valueAnimator
				.getAnimatedValue());

	}
}
