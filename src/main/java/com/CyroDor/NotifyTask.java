package com.CyroDor;

final class NotifyTask implements Runnable {
	@Override
	public void run() {
		if (CyroDor.showController.started) {
			NotificationHelper helper = new NotificationHelper();
				helper.showNotification(CyroDor.appContext, CyroDor.NotificationsTitle, ShowController.pushMessage);

		}
	}

}
