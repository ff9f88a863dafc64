/*
 * Adapts both Android BLE scan callback styles, the legacy LeScanCallback and the Lollipop
 * ScanCallback, to one entry point: each sighting goes to the service's handleBeaconScan as
 * device, signal strength and raw advertisement bytes.
 */
package com.rennetec.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class BleScanCallback extends ScanCallback implements BluetoothAdapter.LeScanCallback {

  final ProximityService service;

  BleScanCallback(ProximityService service) {
    this.service = service;
  }

  @Override public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
    this.service.handleBeaconScan(bluetoothDevice, i, bytes);
  }

  // Scan results of the Lollipop LE scanner take the same path as the legacy callback
  @Override public void onScanResult(int callbackType, ScanResult result) {
    // Results with no scan record are dropped, since there are no bytes to pass on.
    if (result.getScanRecord() != null) {
      this.service.handleBeaconScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
    }
  }
}
