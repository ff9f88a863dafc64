package com.rennetec.library;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

// Polls whether monitoring should run (service enabled) and asks the service's handler to start or stop it on a change
public class MonitorControlRunner implements Runnable {
    final ProximityService service;
    private final Context context;
    private final Handler handler;
    private int state = -1;

    public MonitorControlRunner(ProximityService service, Context context, Handler handler) {
        this.service = service;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                int wanted = ProximitySettings.isServiceEnabled() ? 1 : 0;
                if (wanted != state) {
                    state = wanted;
                    Message msg = handler.obtainMessage();
                    msg.arg1 = wanted;
                    handler.sendMessage(msg);
                }
                Thread.sleep(ProximitySettings.getInstance().getPollInterval());
            }
        } catch (InterruptedException e) {
            Logger.logInfo(context, "ProximitySDK", "MonitorControlRunner stopped");
        }
    }
}
