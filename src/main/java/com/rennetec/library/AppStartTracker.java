/*
 * Collects the device's radio and location status once and hands it to
 * ServerAdapter.trackConnectivity. It runs as a Runnable bound to a ProximityService and takes the
 * system services from that service. Bluetooth and NFC are passed as booleans that are true only
 * when an adapter exists and is enabled, so a device without either radio reports false instead of
 * failing.
 */
package com.rennetec.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.util.Log;

public class AppStartTracker implements Runnable {

    final ProximityService service;

    public AppStartTracker(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "App start Tracking - starting.");
        }

        NfcAdapter nfcAdapter = null;
        ServerAdapter serverAdapter = new ServerAdapter(service.context);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getSystemService returns null when the device offers no NFC service, so nfcAdapter stays
        // null and the NFC flag below becomes false.
        NfcManager manager = (NfcManager) service.context.getSystemService(Context.NFC_SERVICE);
        if (manager != null) {
            nfcAdapter = manager.getDefaultAdapter();
        }

        serverAdapter.trackConnectivity(
                (LocationManager) service.context.getSystemService( Context.LOCATION_SERVICE),
                (WifiManager) service.getSystemService( Context.WIFI_SERVICE),
                (ConnectivityManager) service.context.getSystemService( Context.CONNECTIVITY_SERVICE),

                ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled()),
                ((nfcAdapter != null) && nfcAdapter.isEnabled())
        );
    }
}
