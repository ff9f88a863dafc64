package com.rennetec.library;

import android.bluetooth.BluetoothAdapter;

// Whether the device's Bluetooth is switched on
public class BluetoothChecker {

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
