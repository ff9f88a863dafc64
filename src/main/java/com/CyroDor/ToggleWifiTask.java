package com.CyroDor;

final class ToggleWifiTask implements Runnable {
	@Override
	public void run() {
		if (ShowController.lightOn)
			CyroDor.showSlideStatus(CyroDor.appContext);
		else
			CyroDor.pauseDisplay(CyroDor.appContext);
	}
}
