package com.CyroDor;

import android.view.View;

final class HideBannerTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showController.started)
			CyroDor.actionButton.setVisibility(View.INVISIBLE);
			
	}
}
