/*
 * Starts one scan through the older BluetoothAdapter.startLeScan API and schedules its stop after
 * the configured scan period.
 */
package com.rennetec.library;

import android.util.Log;

class LegacyScanTask implements Runnable {

    final ProximityService service;

    LegacyScanTask(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Any nonzero scan state makes the task return without scanning or scheduling a stop.
        if (service.bluetoothScanState != 0) {
            return;
        }

        if (service.bluetoothAdapter == null) {
            service.initBluetoothAdapter();
        }

        if (service.bluetoothAdapter != null) {
            service.bluetoothAdapter.startLeScan(service.leScanCallback);
        }

        if (ProximitySettings.debugLogging) {
            Log.i("ProximitySDK", "mTriggerBluetoothSmartScan - starting scan.");
        }

        // The stop is scheduled even when no adapter could be obtained, so the start/stop cycle
        // keeps going.
        service.bleScanControl.scheduleScanStop(ProximitySettings.getInstance().getScanPeriod());
    }
}
