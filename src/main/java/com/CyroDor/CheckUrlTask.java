package com.CyroDor;

final class CheckUrlTask implements Runnable {
	String soundUrl;

	CheckUrlTask(String url) {
		soundUrl = url;
	}

	@Override
	public void run() {
		if (CyroDor.showController.started) {
			String value = soundUrl;
			if ("".equals(value))
				value = ShowController.soundName;
			System.out.println(value);
			if ("".equals(value))
				return;
			System.out.println("Checking if URL exists.");
			new SoundPlayerTask(value).execute();
			return;
		}

	}

}
