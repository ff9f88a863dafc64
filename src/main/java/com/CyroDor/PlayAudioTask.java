package com.CyroDor;

final class PlayAudioTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showState.started) {
			CyroDor.showDmxMessage(CyroDor.showContentServer+CyroDor.contentFolder+CyroDor.accountsFolder
					+ CyroDor.accountNumber + "/" + CyroDor.soundsFolder + ShowController.effectId
					+ "/" + ShowController.effectValue + ".mp3");
		}

	}

}
