/*
 * Routes monitoring control onto the looper passed in: a message with arg1 equal to 1 starts the
 * service's monitoring, and any other arg1 value stops it.
 */
package com.rennetec.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ServiceHandler extends Handler {

  final ProximityService service;

  ServiceHandler(ProximityService proximityService, Looper looper) {
    super(looper);
    service = proximityService;
  }

  @Override public void handleMessage(Message msg) {
    super.handleMessage(msg);

    if(msg.arg1 == 1) {
      this.service.startMonitoring();
    }
    else {
      this.service.stopMonitoring();
    }
  }

}
