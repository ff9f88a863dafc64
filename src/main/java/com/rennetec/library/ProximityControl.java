package com.rennetec.library;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Static entry points that reach ProximityService and ProximityActivity through intents.
 */
public class ProximityControl implements Serializable {
	
	/**
	 * instruct the service to start
	 * 
	 * @param context The application context used to start the service.
	 */
	public static void startService(Context context) {
		Intent serviceIntent = new Intent(context, ProximityService.class);
		// The same action and "command" extra as the boot receiver sends. The service tells the
		// requests apart by the command value.
		serviceIntent.setAction("com.smartwhere.proximity.servicecommand");
		serviceIntent.putExtra("command", "bootstrap");
		context.startService(serviceIntent);
	}

	/**
	 * instruct the service to stop
	 * 
	 * @param context The application context used to stop the service.
	 */
	public static void stopService(Context context) {
		Intent serviceIntent = new Intent(context, ProximityService.class);
		serviceIntent.setAction("com.smartwhere.proximity.servicecommand");
		serviceIntent.putExtra("command", "stop");
		// stopService does not hand this intent to the service, so the "stop" extra is not
		// delivered.
		context.stopService(serviceIntent);
	}

	/**
	 * set dynamic configuration for the service
	 * 
	 * @param context The application context when starting the service.
	 * @param map The map of configuration values passed in as strings.
	 */
	public static void configureService(Context context, HashMap<String, String> map) {
		// The overrides applied are those read back from the store, the same ones applied at boot.
		ConfigStore.persistConfig(context, map);
		ConfigurationHandler.getInstance().applyOverrides(ConfigStore.loadPersistedConfig(context));
	}

	/**
	 * send a notification to the proximity activity
	 * 
	 * @param context The application context when notification was received.
	 * @param notification The notification from the service. 
	 */
	public static void fireNotification(Context context, ProximityNotification notification) {

		Intent intent = new Intent(context, ProximityActivity.class);
		// Needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("proximity-notification");
		intent.putExtra("proximityNotification", notification);
		context.startActivity(intent);

	}
	
	/**
	 * send a scanned code to the proximity activity
	 * 
	 * @param context The application context when scan was received.
	 * @param code The code that was scanned. 
	 */
	public static void processScan(Context context, String code) {

		Intent intent = new Intent(context, ProximityActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("application-scan-action");
		intent.putExtra("code", code);
		context.startActivity(intent);

	}
	
	/**
	 * sets the result of a permission check
	 * 
	 * @param context The application context to broadcast the results with.
	 * @param result Whether or not the permission was granted. 
	 */
	public static void setPermissionRequestResult(Context context, boolean result) {

		Intent bintent = new Intent("com.smartwhere.proximity.permissionRequestResult");
		// The result is sent as the string "true" or "false", not as a boolean extra.
		bintent.putExtra("com.smartwhere.proximity.permissionRequestResult", (result ? "true" : "false"));
		context.sendBroadcast(bintent);

	}

	
}
