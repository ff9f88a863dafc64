package com.CyroDor;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

final class WifiConnectTask implements Runnable {
    final String ssid;
    final WifiManager wifiManager;
    final List<WifiConfiguration> networks;
    final String targetSsid;

    WifiConnectTask(String _ssid, WifiManager _wifiManager, List<WifiConfiguration> _networks, String _targetSsid) {
        ssid = _ssid;
        wifiManager = _wifiManager;
        networks = _networks;
        targetSsid = _targetSsid;
    }

    @Override
    public void run() {
        System.out.println("Verifying connection with desired SSID: " + ssid);

        if (wifiManager.getConnectionInfo().getNetworkId() == -1
                || !targetSsid.equals(wifiManager.getConnectionInfo().getSSID())) {
            System.out.println("Not connected to the desired WiFi network: " + ssid);
            for (WifiConfiguration config : networks) {
                System.out.println(config.SSID + " | " + targetSsid);
                if (config.SSID != null &&
                        config.SSID.equals(targetSsid)) {
                    System.out.println("WiFi Disconnecting...");
                    wifiManager.disconnect();
                    System.out.println("WiFi Disconnected... trying to reconnect.");
                    wifiManager.enableNetwork(config.networkId, true);
                    System.out.println("Attempting connection to WiFi SSID: " + targetSsid);
                    System.out.println("Reconnecting Wifi");
                    wifiManager.reconnect();
                    System.out.println("Reconnected Wifi");
                    break;
                }

            }
        } else {
            System.out.println("Connection successful: " + ssid);
        }

    }

}
