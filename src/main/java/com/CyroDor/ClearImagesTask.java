package com.CyroDor;

import android.view.View;

final class ClearImagesTask implements Runnable {
	@SuppressWarnings("deprecation")

	@Override
	public void run() {
		CyroDor.slideImage.setImageResource(android.R.color.transparent);
		CyroDor.slideImage.setImageAlpha(255);
		CyroDor.webView.setVisibility(View.INVISIBLE);
		CyroDor.backButton.setVisibility(View.INVISIBLE);
		CyroDor.nextButton.setVisibility(View.INVISIBLE);
		CyroDor.refreshButton.setVisibility(View.INVISIBLE);
		CyroDor.actionButton.setVisibility(View.INVISIBLE);
	}
	
}
