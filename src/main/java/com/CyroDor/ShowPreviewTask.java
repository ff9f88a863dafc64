package com.CyroDor;

import android.view.View;

final class ShowPreviewTask implements Runnable {
	@Override
	public void run() {
		if (!CyroDor.showController.started)
			return;

		if (CyroDor.webView.getVisibility() == View.VISIBLE)
			CyroDor.webView.setVisibility(View.INVISIBLE);

		if (ShowController.ctaHint.equals(""))
			CyroDor.slideImage.setImageResource(android.R.color.transparent);
		else {
			CyroDor.welcomeText.setText("");
			try {
				CyroDor.loadImage(ShowController.ctaHint,CyroDor.slideImage);
			} catch (Exception e) {
			}
		}
		if (!"".equals(ShowController.ctaLabel) && !"".equals(ShowController.ctaSubLabel)) {
			CyroDor.crowdpixSite = ShowController.ctaSubLabel;
			CyroDor.actionButton.setText(ShowController.ctaLabel);
			CyroDor.actionButton.setVisibility(View.VISIBLE);
		}
	}
}
