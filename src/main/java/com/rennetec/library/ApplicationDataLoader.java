package com.rennetec.library;

import android.content.Context;

import java.util.ArrayList;

// Downloads the application's wifi networks from the manager server into the WifiNetworkList, keeping the state of
// the networks already known, and reloads them every WIFI_UPDATE_TIME
public class ApplicationDataLoader implements Runnable {
    final Context context;
    public final Runnable loadTask;

    public ApplicationDataLoader(Context context) {
        this.context = context;
        final ApplicationDataLoader loader = this;
        loadTask = new Runnable() {
            @Override
            public void run() {
                new Thread(loader).start();
            }
        };
    }

    public void scheduleLoad(long delay) {
        ProximityService.wifiHandler.postDelayed(loadTask, delay);
    }

    @Override
    public void run() {
        ArrayList networks = new ServerAdapter(context).getWifiNetworks();
        if (networks != null) {
            WifiNetworkList list = WifiNetworkList.getInstance(context);
            for (int i = 0; i < networks.size(); i++) {
                WifiNetwork known = list.getNetworkById(((WifiNetwork) networks.get(i)).getId());
                if (known != null) {
                    networks.set(i, known);
                }
            }
            list.setItems(networks);
            scheduleLoad(ProximitySettings.getInstance().getWifiUpdateTime());
        } else {
            scheduleLoad(UpdateScheduler.nextRetryDelay() * 60 * 1000);
        }
    }
}
