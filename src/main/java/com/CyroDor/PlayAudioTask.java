package com.CyroDor;

final class PlayAudioTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showController.started) {
			CyroDor.showDmxMessage(CyroDor.ShowContentServer+CyroDor.contentFolder+CyroDor.accountsFolder
					+ CyroDor.AccountNumber + "/" + CyroDor.soundsFolder + ShowController.effectId
					+ "/" + ShowController.effectValue + ".mp3");
		}

	}

}
