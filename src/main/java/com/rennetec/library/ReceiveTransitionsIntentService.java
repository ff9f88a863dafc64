/*
 * Receives geofencing callbacks from Play services and relays them to ProximityService. Error
 * events are logged and dropped, as are transitions other than enter, exit or dwell. For each
 * triggering geofence it starts the service with the "geofence-transition" action and a bundle
 * holding the fence id and transition code.
 */
package com.rennetec.library;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class ReceiveTransitionsIntentService extends IntentService {

	public ReceiveTransitionsIntentService() {
		super("ReceiveTransitionsIntentService");

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	
		// First check for errors
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		// No transition is forwarded for an error event; the message is only logged when debug
		// logging is on.
		if (geofencingEvent.hasError()) {
			String errorMessage = GeofenceErrors.getErrorMessage(geofencingEvent.getErrorCode());
			if (ProximitySettings.debugLogging) {
				Log.e("ProximitySDK",	errorMessage);
			}
			return;
		}
	
		// Get the transition type.
		int geofenceTransition = geofencingEvent.getGeofenceTransition();
	
		// Test that the reported transition was of interest.
		if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

			List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();		
			Context ctx = getApplicationContext();
			
			// Each triggering geofence gets its own service intent, and all of them carry the same
			// transition code.
			for (int i = 0; i < triggeringGeofences.size(); i++) {
				
				// Request ids are the fence ids written as text by Fence.toGeofence.
				String fenceId = triggeringGeofences.get(i).getRequestId();

				if (ProximitySettings.debugLogging) {
					Log.i("ProximitySDK",	"(geofence-transition) received geofence event id="+fenceId);
				}
				
				// send intent to the service
				Intent serviceIntent = new Intent(this, ProximityService.class);
				serviceIntent.setAction("geofence-transition");

				// fill bundle
				Bundle bundle = new Bundle();
				bundle.putString("id", fenceId);
				bundle.putInt("transition", geofenceTransition);
				serviceIntent.putExtras(bundle);

				ctx.startService(serviceIntent);
					
			}
			
			if (ProximitySettings.debugLogging) {
				Log.d("ProximitySDK", "(geofence-transition) Received transition type: "+String.valueOf(geofenceTransition));
			}

		} else {
			// transition other than enter, exit or dwell
			if (ProximitySettings.debugLogging) {
				Log.d("ProximitySDK", "(geofence-transition) Received invalid geofence transition type of "+String.valueOf(geofenceTransition));
			}
			return;
		}

	}

}
