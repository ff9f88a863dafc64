package com.CyroDor;

import android.view.View;

final class ResetMediaTask implements Runnable {
	@SuppressWarnings("deprecation")

	@Override
	public void run() {
		if (CyroDor.showController.started) {
			ShowController.effectId = 0;
			ShowController.effectValue = 0;
			ShowController.ctaHint = "";
			if (CyroDor.webView.getVisibility() == View.VISIBLE)
				CyroDor.webView.setVisibility(View.INVISIBLE);
			CyroDor.slideImage.setImageResource(android.R.color.transparent);
			CyroDor.welcomeText.setText(ShowController.text);
		}
	}
	
}
