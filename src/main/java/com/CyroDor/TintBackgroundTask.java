package com.CyroDor;

final class TintBackgroundTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showController.started)
			CyroDor.rootLayout.setBackgroundColor(ShowController.level);

	}
}
