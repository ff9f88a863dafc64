package com.CyroDor;

final class NotifyTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showState.started) {
			NotificationHelper helper = new NotificationHelper();
				helper.showNotification(CyroDor.appContext, CyroDor.notificationsTitle, ShowController.pushMessage);

		}
	}

}
