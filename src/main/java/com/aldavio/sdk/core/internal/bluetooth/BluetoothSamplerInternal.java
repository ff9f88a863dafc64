/*
 * Runs its own thread that repeats timed bluetooth LE scans through the adapter's startLeScan
 * callback while listening is requested. The constructor looks up the adapter only when the device
 * reports the LE feature, then starts the thread. The thread waits on mListenLock until
 * startListening sets mIsScanning. Each cycle starts a scan, posts stopLEScan to run after
 * SCAN_TIME and waits on isScanningLock until that stop clears mScanInProgress. Scan records go to
 * StrongestSignalStrategy, and a non-null scanDone result goes to SignalService.heardCode. destroy
 * stops listening and interrupts the thread to end it.
 */
package com.aldavio.sdk.core.internal.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.aldavio.sdk.core.SignalService;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;

/**
 * A class responsible for sampling bluetooth
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothSamplerInternal extends AbstractSampler {

    String snUUID = "1F4FB808-E87A-4E0F-8D01-BD9FC717D112";
    String snsUUID = "05237AE-EAE5-4376-8160-65AAB33084C5";

    private static final String TAG = "SONIC-BLUETOOTH";
    private final SignalService mService;
    private final SignalInternal mSonicInternal;
    /**
     * Bluetooth Manager to do the functions that bluetooth is supported for
     */
    private final BluetoothManager mBluetoothManager;
    /**
     * Adapter to do the functions that bluetooth is supported for
     */
    private final BluetoothAdapter mBluetoothAdapter;

    /**
     * Strategy to use for the beacon code heard
     */
    private final CodeStrategy mStrategy;

    /**
     * Implementation of the callback to add to the bluetooth adapter
     */
    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            mStrategy.heardCode(bluetoothDevice, rssi, scanRecord);
        }
    };


    private final Object mListenLock = new Object();
    /**
     * Created on the constructing thread and bound to that thread's Looper, so the delayed
     * stopLEScan runs there, not on the sampler thread; the constructing thread must have a
     * Looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * Whether or not scanning has been requested
     */
    private boolean mIsScanning = false;
    /**
     * Whether or not the scan is happening
     */
    private boolean mScanInProgress = false;
    /**
     * Lock for when the scan in progress flag changes
     */
    final Object isScanningLock = new Object();

    public BluetoothSamplerInternal(final SignalService signalService, final SignalInternal signalInternal) {
        super();

        mService = signalService;
        mSonicInternal = signalInternal;

        // Every scan record from the callback goes through this strategy, which decodes it and
        // later returns a result from scanDone.
        mStrategy = new StrongestSignalStrategy(mSonicInternal);

        final Context context = signalService.getApplicationContext();
        BluetoothManager bluetoothManagerInstance = null;
        BluetoothAdapter bluetoothAdapterInstance = null;

        // Make sure we have ble here
        if ((context != null) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            // Reached only when the LE feature is present; otherwise both fields stay null, and
            // startListening and stopListening return at once.
            bluetoothManagerInstance = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapterInstance = bluetoothManagerInstance.getAdapter();
        }

        mBluetoothManager = bluetoothManagerInstance;
        mBluetoothAdapter = bluetoothAdapterInstance;

        // The thread starts right away but stays blocked on mListenLock until startListening is
        // called.
        start();
    }

    /**
     * Stop the LE scanning
     */
    private void stopLEScan() {

        // Holding isScanningLock makes the flag change and notifyAll below atomic with respect to
        // the run loop's check-then-wait, so the wake-up cannot be missed.
        synchronized (isScanningLock) {

            // Make sure we have a device
            if (mBluetoothAdapter == null) {
                return;
            }

            try {
                mBluetoothAdapter.stopLeScan(mScanCallback);
            } catch (Exception x) {
                Log.v(TAG, "Unable to stop scan");
            }

            // scanDone is called on every stop, including stops from stopListening, and a non-null
            // result is forwarded to the service.
            final SignalBluetoothCodeHeard codeHeard = mStrategy.scanDone();
            if (codeHeard != null) {
                // Alert listener
                Log.v(TAG, "[Code Processing] Bluetooth Emitting Heard Code: "+codeHeard);
                mService.heardCode(codeHeard);
            }

            // Clearing the flag before notifying lets the run loop skip its wait if it reaches the
            // check after this point.
            mScanInProgress = false;
            isScanningLock.notifyAll();
        }
    }

    public void destroy() {
        Log.i(TAG, "Bluetooth sampler destroyed");
        stopListening();
        // The interrupt makes a wait or sleep in run throw InterruptedException, which ends the
        // loop. It runs even when stopListening returned early for a missing adapter.
        interrupt();
    }

    @Override
    public boolean isListening() {
        return mIsScanning;
    }

    @Override
    public void run() {
        super.run();
        try {
            //noinspection InfiniteLoopStatement
            while (true) {
                if (mIsScanning) {
                    // Make sure we have a device

                    if (mBluetoothAdapter == null) {
                        synchronized (mListenLock) {
                            mListenLock.wait();
                        }
                    } else {
                        // START LE SCAN
                        Log.v(TAG, "Starting LE scan...");
                        // With bluetooth off no scan starts, yet the timed cycle below still runs,
                        // so the thread idles one SCAN_TIME of 4 seconds per cycle instead of
                        // looping at once.
                        if (mBluetoothAdapter.isEnabled()) {
                            try {
                                mBluetoothAdapter.startLeScan(mScanCallback);
                            } catch (Exception x) {
                                Log.v(TAG, "Unable to start bluetooth scan");
                            }
                        }
                        mScanInProgress = true;
                        // The stop is posted to mHandler and runs after SCAN_TIME; the block below
                        // waits for it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, "Stopped LE scan...");
                                stopLEScan();
                            }
                        }, CodeStrategy.SCAN_TIME);

                        synchronized (isScanningLock) {
                            // Checked under the lock: if stopLEScan already ran, no pending stop
                            // would wake a wait, so the wait is skipped.
                            if (mScanInProgress) {
                                isScanningLock.wait();
                            }
                            // SLEEP_TIME is 0 milliseconds, so the next scan starts at once; a
                            // longer value would hold isScanningLock while sleeping and delay
                            // stopLEScan callers.
                            Thread.sleep(CodeStrategy.SLEEP_TIME);
                        }
                    }
                } else {
                    synchronized (mListenLock) {
                        // A notify from startListening needs this lock, so rechecking here means
                        // it lands before the check or during the wait, never between them.
                        if (!mIsScanning) {
                            mListenLock.wait();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // Interrupted: just exit the thread
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void startListening() {
        // Make sure we have a device
        if (mBluetoothAdapter == null) {
            return;
        }

        try {
            // The flag is set before notifying so the woken run loop sees it as true.
            mIsScanning = true;
            synchronized (mListenLock) {
                mListenLock.notifyAll();
            }
            Log.i(TAG, "Bluetooth sampling started");
        }
        catch (SecurityException e) {
            Log.d(TAG, "Security exception while starting scan.  Are the two bluetooth permissions in the manifest?", e);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void stopListening() {
        // Make sure we have a device
        if (mBluetoothAdapter == null) {
            return;
        }

        Log.i(TAG, "Bluetooth sampling stopped");
        // Clearing the flag sends the run loop back to waiting on mListenLock after its current
        // cycle. stopLEScan then ends any running scan and emits its result now, not after
        // SCAN_TIME.
        mIsScanning = false;
        synchronized (mListenLock) {
            mListenLock.notifyAll();
        }
        stopLEScan();
    }
}
