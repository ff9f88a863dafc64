package com.rennetec.library;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

// The wifi networks downloaded from the manager server, persisted like the beacon and fence lists
public class WifiNetworkList extends PersistedList {

    protected static WifiNetworkList instance;
    private String ssid;
    private String bssid;

    private WifiNetworkList(Context context, String key) {
        super(context, key);
    }

    public static synchronized WifiNetworkList getInstance(Context context) {
        if (instance == null) {
            instance = new WifiNetworkList(context, "sw_wnl");
            try {
                Object obj = new ObjectPersist(context).readObject("sw_wnl");
                if (obj instanceof ArrayList) {
                    instance.setItems((ArrayList) obj);
                }
            } catch (Exception e) {
                Logger.logInfo(context, "ProximitySDK", "Wifi Network List is new " + e.getMessage());
            }
        }
        return instance;
    }

    public synchronized ArrayList<WifiNetwork> getNetworks() {
        return new ArrayList<WifiNetwork>(getItems());
    }

    public synchronized WifiNetwork getNetworkById(int id) {
        for (Object o : getItems()) {
            if (((WifiNetwork) o).getId() == id) return (WifiNetwork) o;
        }
        return null;
    }

    public synchronized WifiNetwork getNetworkBySsid(String networkSsid) {
        for (Object o : getItems()) {
            if (((WifiNetwork) o).getNetworkId().equals(networkSsid)) return (WifiNetwork) o;
        }
        return null;
    }

    // Replaces the network with the same id
    public synchronized boolean updateNetwork(WifiNetwork network) {
        ArrayList items = getItems();
        for (int i = 0; i < items.size(); ++i) {
            if (((WifiNetwork) items.get(i)).getId() == network.getId()) {
                items.set(i, network);
                save();
                return true;
            }
        }
        return false;
    }

    // 2 when a network with area scanning is visible, else 0
    public synchronized int getNetworkStatus() {
        for (Object o : getItems()) {
            WifiNetwork network = (WifiNetwork) o;
            if (network.isScanEnabled() && network.getState() > 0 && network.getState() < 3) return 2;
        }
        return 0;
    }

    public synchronized JSONArray getVisibleNetworkIds() {
        JSONArray array = new JSONArray();
        for (Object o : getItems()) {
            WifiNetwork network = (WifiNetwork) o;
            if (network.getState() > 0 && network.getState() < 3) array.put(network.getId());
        }
        return array;
    }

    public String getSsid() { return ssid; }

    public void setSsid(String ssid) { this.ssid = ssid; }

    public String getBssid() { return bssid; }

    public void setBssid(String bssid) { this.bssid = bssid; }

    public synchronized void clear() {
        clearItems();
        ssid = null;
        bssid = null;
    }
}
