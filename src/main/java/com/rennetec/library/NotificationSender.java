/*
 * Builds the notification for a triggered event, delivers it and reports it. sendNotification
 * picks the route. A notification code of 1 opens an activity directly. A loadable configured
 * activity class gets a started service. Anything else gets a system notification that opens
 * ProximityActivity. Each route returns a fresh random UUID. The beacon, fence and wifi senders
 * then start a ReportTask thread carrying that UUID and a report type derived from the
 * notification type.
 */
package com.rennetec.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.UUID;

/**
 * Construct and send proximity notifications.
 * 
 */
public class NotificationSender {

  private Context context;

  public NotificationSender(Context context) {
    this.context = context;
  }

  /**
   * Label and description fall back to Default title and Default text when the event, its
   * notification or the field is null.
   */
  private ProximityNotification buildNotification(int type, Transition transition, Event event, UUID uuid) {
    String title = event != null && event.getNotification() != null && event.getNotification().getLabel() != null
        ? event.getNotification().getLabel() : "Default title";
    String message = event != null && event.getNotification() != null && event.getNotification().getDescription() != null
        ? event.getNotification().getDescription() : "Default text";
    ProximityNotification pn = new ProximityNotification(title, message);
    pn.setEvent(event);
    pn.setTransition(transition);
    pn.setUuid(uuid);
    pn.setState(type);
    return pn;
  }

  /**
   * event must be non-null, since its notification is read before any check; a class name that
   * cannot be loaded is logged and falls through to the local notification.
   */
  protected UUID sendNotification(int type, Transition transition, Event event) {
    Class activityClass = null;

    if (event.getNotification() != null && event.getNotification().getCode() == 1) {
      return sendActivityNotification(type, transition, event);
    }
    if (!ProximitySettings.notificationActivity.equals("")) {
      try {
        activityClass = Class.forName(ProximitySettings.notificationActivity);
      } catch (ClassNotFoundException ex) {
        if (ProximitySettings.debugLogging)
          Log.e("ProximitySDK", "notification activity: " + ex.getMessage());
      }
    }

    if (activityClass != null) {
      return sendServiceNotification(activityClass, type, transition, event);
    } else {
      return sendLocalNotification(type, transition, event);
    }
  }

  /**
   * A failure to start the service is logged and the UUID still returned, so the caller reports
   * the notification anyway.
   */
  protected UUID sendServiceNotification(Class activityClass, int type, Transition transition, Event event) {
    UUID uuid = java.util.UUID.randomUUID();
    ProximityNotification pn = buildNotification(type, transition, event, uuid);
    Intent intent = new Intent(context, activityClass);
    intent.setAction("proximity-notification");
    intent.putExtra("proximityNotification", pn);

    try {
      context.startService(intent);
    } catch (Exception ex) {
      if (ProximitySettings.debugLogging)
        ex.printStackTrace();
      Log.e("ProximitySDK", "sendIntentNotification failed. " + ex.getMessage());
    }
    return uuid;
  }

  /**
   * The type is remapped before reporting: 1 becomes 10, 2 becomes 12, 3 becomes 13, 4 becomes 12,
   * others pass unchanged; each check sees the already changed value, and no result matches a
   * later check.
   */
  protected void sendBeaconNotification(int type, Beacon beacon, Event event) {
    UUID uuid = sendNotification(type, beacon, event);
    if (type == 1) {
      type += 9;
    }
    if (type == 2) {
      type += 10;
    }
    if (type == 3) {
      type += 10;
    }
    if (type == 4) {
      type += 8;
    }
    new Thread(new ReportTask(context, event.getId(), false, type, beacon.getId(), uuid.toString())).start();
  }

  protected void sendFenceNotification(int type, Fence fence, Event event) {
    //type enter is 1, dwell is 2
    this.sendFenceLocationNotification(null, type, fence, event);
  }

  protected void sendWifiNotification(int type, WifiNetwork wifiNetwork, Event event) {
    UUID uuid = sendNotification(type, wifiNetwork, event);
    // Report type is the notification type plus 29, so 1 reports 30.
    new Thread(new ReportTask(context, event.getId(), false, type + 29, wifiNetwork.getId(), uuid.toString())).start();
  }

  protected void sendFenceLocationNotification(Location location, int type, Fence fence, Event event) {
    UUID uuid = sendNotification(type, fence, event);
    // location is null when called from sendFenceNotification; report type is the notification
    // type plus 19, so enter 1 reports 20 and dwell 2 reports 21.
    new Thread(new ReportTask(context, location, event.getId(), false, type + 19, fence.getId(), uuid.toString())).start();
  }

  protected UUID sendActivityNotification(int type, Transition transition, Event event) {
    UUID uuid = java.util.UUID.randomUUID();

    ProximityNotification pn = buildNotification(type, transition, event, uuid);

    Intent resultIntent = new Intent(context, ProximityActivity.class);
    // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    resultIntent.setAction("proximity-notification");
    resultIntent.putExtra("proximityNotification", pn);
    context.startActivity(resultIntent);
    return uuid;
  }

  protected UUID sendLocalNotification(int type, Transition transition, Event event) {
    Intent resultIntent = new Intent(context, ProximityActivity.class);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // The action and extra key follow the transition's runtime type; any other type gets neither.
    if (transition instanceof Beacon) {
      resultIntent.setAction("beacon");
      resultIntent.putExtra("com.smartwhere.proximity.Beacon", (Beacon) transition);
    } else if (transition instanceof Fence) {
      resultIntent.setAction("fence");
      resultIntent.putExtra("com.smartwhere.proximity.Fence", (Fence) transition);
    } else if (transition instanceof WifiNetwork) {
      resultIntent.setAction("wifinetwork");
      resultIntent.putExtra("com.smartwhere.proximity.WifiNetwork", (WifiNetwork) transition);
    }

    UUID uuid = java.util.UUID.randomUUID();

    resultIntent.putExtra("uuid", uuid.toString());
    resultIntent.putExtra("state", type);
    resultIntent.putExtra("com.smartwhere.proximity.Event", event);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    // Adds the back stack for the Intent (but not the Intent itself)
    stackBuilder.addParentStack(ProximityActivity.class);
    // Adds the Intent that starts the Activity to the top of the stack
    stackBuilder.addNextIntent(resultIntent);
    PendingIntent resultPendingIntent;
    try {
      // The event id is both the request code and, below, the notification id, so a later
      // notification for the same event replaces the earlier one and FLAG_UPDATE_CURRENT replaces
      // its extras.
      resultPendingIntent =
          stackBuilder.getPendingIntent(
              event.getId(),
              PendingIntent.FLAG_UPDATE_CURRENT
          );
    } catch (Exception ex) {
      if (ProximitySettings.debugLogging)
        ex.printStackTrace();
      Log.e("ProximitySDK", "sendLocalNotification failed. " + ex.getMessage());
      // If the PendingIntent cannot be built nothing is posted, but the UUID is still returned.
      return uuid;
    }
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

    // Set notification icon
    int iconId = context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
    // getIdentifier returns 0 for a missing drawable, so ic_notification is preferred and
    // ic_default_notification is the fallback.
    if (iconId <= 0) {
      iconId = context.getResources().getIdentifier("ic_default_notification", "drawable", context.getPackageName());
    }

    String title = event.getNotification() != null && event.getNotification().getLabel() != null
        ? event.getNotification().getLabel() : "Default title";
    String message = event.getNotification() != null && event.getNotification().getDescription() != null
        ? event.getNotification().getDescription() : "Default text";

    mBuilder.setSmallIcon(iconId)
        .setContentTitle(title)
        .setContentText(message)
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_ALL) // requires VIBRATE permission
        .setContentIntent(resultPendingIntent);
    NotificationManager mNotificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Builds an anonymous Notification object from the builder, and
    // passes it to the NotificationManager
    mNotificationManager.notify(event.getId(), mBuilder.build());
    return uuid;
  }
}
