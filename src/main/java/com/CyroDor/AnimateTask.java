package com.CyroDor;

import android.view.animation.AnimationSet;
import android.widget.ImageView;

class AnimateTask implements Runnable {
	CyroDor _p;
	ImageView _iv;
	AnimationSet _as;

	AnimateTask(CyroDor p, ImageView iv, AnimationSet as) {
		_p = p;
		_iv = iv;
		_as = as;
	}

	public void run() {
		_iv.setAnimation(_as);
		_iv.startAnimation(_as);

	}
}
