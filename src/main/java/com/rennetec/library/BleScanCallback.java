package com.rennetec.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {

  final ProximityService service;

  BleScanCallback(ProximityService service) {
    this.service = service;
  }

  @Override public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
    this.service.handleBeaconScan(bluetoothDevice, i, bytes);
  }

}
