package com.aldavio.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.bluetooth.BluetoothSampler;
import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;

/**
 * Listens for beacon codes while the SDK is started and hands each code heard to the SDK.
 */
public class SignalService extends Service {

    private BluetoothSampler mBluetoothSampler;

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothSampler = new BluetoothSampler(this, SignalInternal.getInternal());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mBluetoothSampler.startListening();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mBluetoothSampler.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void heardCode(SignalBluetoothCodeHeard codeHeard) {
        SignalInternal.getInternal().heardCode(codeHeard);
    }
}
