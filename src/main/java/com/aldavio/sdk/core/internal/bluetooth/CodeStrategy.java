package com.aldavio.sdk.core.internal.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;

import java.util.concurrent.TimeUnit;

/**
 * Interface for reviewing the heard codes for beacons
 *
 */
public interface CodeStrategy {

    /**
     * Each scan lasts 4,000 ms. The next one starts SLEEP_TIME later, here 0 ms, so scans run back
     * to back.
     */
    long SCAN_TIME = TimeUnit.SECONDS.toMillis(4);
    long SLEEP_TIME = TimeUnit.SECONDS.toMillis(0);

    /**
     * Pass a code heard to the strategy so it can decided what to do with it
     * @param device the device that was scanned
     * @param rssi the signal strength
     * @param scanRecord the raw scan record
     *
     * @return The code decoded from the scan record, or <code>null</code> if none was found
     */
    public SignalBluetoothCodeHeard heardCode(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Process anything left over at the end of the scan cycle
     *
     * @return A code heard to using (depending on the strategy).  <code>null</code> if there is
     * no code heard.
     */
    public SignalBluetoothCodeHeard scanDone();

}
