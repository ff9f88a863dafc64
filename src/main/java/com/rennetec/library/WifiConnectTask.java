package com.rennetec.library;

// Looks a seen wifi network up on the manager server and stores what it returns (events, settings)
public class WifiConnectTask implements Runnable {
    final ProximityService service;
    private final WifiNetwork network;

    public WifiConnectTask(ProximityService service, WifiNetwork network) {
        this.service = service;
        this.network = network;
    }

    @Override
    public void run() {
        WifiNetwork result = new ServerAdapter(service.context).wifiNetworkDiscovery(network);
        if (result != null) {
            WifiNetworkList.getInstance(service.context).updateNetwork(result);
        }
    }
}
