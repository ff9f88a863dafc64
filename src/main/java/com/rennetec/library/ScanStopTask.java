/*
 * Starts a BLE scan through BluetoothLeScanner with balanced mode, immediate reports and the
 * filters from bleScanControl, then schedules its stop after the scan period. On Android 6.0 and
 * later, a missing fine location permission disables scanning through bleScanControl and returns,
 * so no stop is scheduled in that case. Each run replaces the service's leScanner and scanCallback
 * with new instances.
 */
package com.rennetec.library;

import android.Manifest;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

class ScanStopTask implements Runnable {

    final ProximityService service;

    ScanStopTask(ProximityService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The permission check runs before the scan-state check, so it applies whatever the scan
        // state is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission( service.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ProximitySettings.debugLogging) {
                    Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - location permission is denied - disabling scan.");
                }

                service.bleScanControl.disableScanning();
                return;
            }
        }

        if (service.bluetoothScanState != 0) {
            return;
        }

        if (service.bluetoothAdapter == null) {
            service.initBluetoothAdapter();
        }

        service.leScanner = service.bluetoothAdapter.getBluetoothLeScanner();
        service.scanCallback = new BleScanCallback(service);

        // A report delay of 0 delivers each result as it is found instead of in batches.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).setReportDelay(0).build();
        ArrayList<ScanFilter> filter = service.bleScanControl.getScanFilters();

        if (service.leScanner != null) {
            service.leScanner.startScan(filter, settings, service.scanCallback);
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - starting scan.");
            }
        } else {
            if (ProximitySettings.debugLogging) {
                Log.i("ProximitySDK", "mTriggerNewBluetoothSmartScan - failed to start scan - mLEScanner is null.");
            }
        }

        // The stop is scheduled even when leScanner was null and no scan started, so the cycle
        // continues.
        service.bleScanControl.scheduleScanStop(ProximitySettings.getInstance().getScanPeriod());
    }
}
