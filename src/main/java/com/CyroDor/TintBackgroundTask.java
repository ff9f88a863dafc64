package com.CyroDor;

final class TintBackgroundTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showState.started)
			CyroDor.rootLayout.setBackgroundColor(ShowController.level);

	}
}
