package com.CyroDor;

final class ShowTitleTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showController.started)
			CyroDor.waitingText.setText(ShowController.lowerText);
	}
	
}
