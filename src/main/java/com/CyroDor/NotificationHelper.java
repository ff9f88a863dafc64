package com.CyroDor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

class NotificationHelper {

	public final boolean showNotification(Context context, String title,
			String body) {
		Intent intent = new Intent(context, CyroDor.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		TaskStackBuilder _TaskStackBuilder = TaskStackBuilder.create(context);
		_TaskStackBuilder.addParentStack(CyroDor.class);
		_TaskStackBuilder.addNextIntent(intent);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = 
		new Notification.Builder(context)
		.setContentIntent(pendingIntent)
		.setContentTitle(title)
		.setContentText(body)
		.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE)
		.setPriority(Notification.PRIORITY_HIGH)
	    .setSmallIcon(android.R.drawable.ic_dialog_info).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0,notification);
		return true;

	}
}
