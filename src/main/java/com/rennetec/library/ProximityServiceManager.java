/*
 * Broadcast receiver that brings the proximity service up after device events and handles install
 * referrers. On boot, power connect or disconnect, or user present, it reads settings through an
 * optional application class found by reflection, then the persisted overrides. If the settings
 * end up initialized, it sends the bootstrap command to ProximityService. An install referrer
 * broadcast instead hands the referrer string to a ReferrerTask on a new thread.
 */
package com.rennetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ProximityServiceManager extends BroadcastReceiver {

	/**
	 * Holds the context of the most recent onReceive call.
	 */
	Context context;

	/**
	 * reads configuration data
	 */
	private void loadConfiguration(Context context, ProximitySettings settings) {

		// The application may define its package name plus ".ProximityConfiguration" with a public
		// static SERVICE_AUTO_START. When the class or field is missing, the setting is left as it
		// was. Field.get ignores its argument for a static field.
		try {
			// look up the application's configuration class
			String configFile = context.getPackageName() + ".ProximityConfiguration";
			Log.i("ProximitySDK", "Reading Proximity Configuration class "+configFile);
			Class configureClass = Class.forName(configFile);

			try {
				// read autoStart value
				Field autoStartField = configureClass.getField("SERVICE_AUTO_START");
				boolean autoStart = (Boolean) autoStartField.get(configureClass);
				settings.setInitialized(autoStart);
				
				if (ProximitySettings.debugLogging) {
					Log.i("ProximitySDK",	"Set ProximityConfiguration Class value SERVICE_AUTO_START to " + String.valueOf(autoStart));
				}
			} catch (NoSuchFieldException ex) {
				// optional configuration missing
				if (ProximitySettings.debugLogging) {
					Log.i("ProximitySDK",	"No ProximityConfiguration Class value SERVICE_AUTO_START");
				}
			} catch (IllegalAccessException ex) {
				if (ProximitySettings.debugLogging) {
					Log.i("ProximitySDK", "No ProximityConfiguration illegal access.");
				}
				ex.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			// configuration class is optional, nothing to do
			if (ProximitySettings.debugLogging) {
				Log.i("ProximitySDK", "No ProximityConfiguration Class found.");
			}
		} catch (IllegalArgumentException ex) {
			if (ProximitySettings.debugLogging) {
				Log.i("ProximitySDK", "No ProximityConfiguration illegal argument.");
			}
			ex.printStackTrace();
		}

		// read persisted configuration
		HashMap<String, String> properties = ConfigStore.loadPersistedConfig(context);
		// Overrides saved by ProximityControl.configureService are applied after the class value
		// has been read.
		if (properties != null) {
			// apply the persisted properties
			ConfigurationHandler.getInstance().applyOverrides(properties);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Blocks until a debugger attaches when the static flag is set.
		if (ProximitySettings.waitForDebugger) {
			Debug.waitForDebugger();
		}

		String action = intent.getAction();
		
		if (ProximitySettings.debugLogging) {
			Log.i("ProximitySDK", "ProximityServiceManager received action to start service " + action);
		}

		this.context = context;

		// All four system events share one reload-then-start path, so with auto start on, the
		// service is bootstrapped again on each of them.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "android.intent.action.ACTION_POWER_CONNECTED".equals(action) || "android.intent.action.ACTION_POWER_DISCONNECTED".equals(action) || "android.intent.action.USER_PRESENT".equals(action)) {
			
			// obtain application settings
			ProximitySettings settings = ProximitySettings.getInstance();

			this.loadConfiguration(this.context, settings);

			String message;
			
			// The start intent carries the same action and command that
			// ProximityControl.startService sends.
			if (settings.isInitialized())
			{
				Intent serviceIntent = new Intent(context, ProximityService.class);
				serviceIntent.setAction("com.smartwhere.proximity.servicecommand");
				serviceIntent.putExtra("command", "bootstrap");
				context.startService(serviceIntent);
				message = "starting service via ProximityServiceManager";
			} else {
				message = "ProximityServiceManager - SERVICE_AUTO_START disabled";
			}
			
			Log.i("ProximitySDK",	message);
		} else if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			try {
				String referrer = intent.getStringExtra("referrer");
				if (ProximitySettings.debugLogging) {
					Log.d("REFERRER", "ReferrerReceiver. "+referrer);
				}
				
				// handle the referrer on a separate thread
				ReferrerTask task = new ReferrerTask(context, referrer);
				// The referrer work runs on its own thread so onReceive can return; exceptions
				// thrown inside that thread are not caught by this try.
				Thread th = new Thread(task);
				th.start();
	
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
