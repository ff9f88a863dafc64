/*
 * Broadcast receiver tied to a ProximityService whose onReceive only optionally waits for a
 * debugger and logs the call; it neither reads the intent nor touches the service.
 */
package com.rennetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.Log;

class NfcReceiver extends BroadcastReceiver {

  final ProximityService service;

  NfcReceiver(ProximityService service) { this.service = service; }

  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    if(ProximitySettings.waitForDebugger)
      Debug.waitForDebugger();
    if(ProximitySettings.debugLogging)
      Log.i("ProximitySDK", "ProximityService BroadcastReceiver mNfcIntentReceiver OnReceive");
  }

}
