/*
 * Chooses and wraps one bluetooth sampler: the LE-scanner version on Lollipop and later, the older
 * callback version below that. If building the chosen sampler throws anything, no delegate is
 * kept. Every method then does nothing, and isListening returns false.
 */
package com.aldavio.sdk.core.internal.bluetooth;

import android.os.Build;

import com.aldavio.sdk.core.SignalService;
import com.aldavio.sdk.core.internal.SignalInternal;

public class BluetoothSampler {

    private AbstractSampler mDelegateSampler = null;

    public BluetoothSampler(final SignalService signalService, final SignalInternal signalInternal) {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mDelegateSampler = new BluetoothSamplerLInternal(signalService, signalInternal);
            }
            else {
                mDelegateSampler = new BluetoothSamplerInternal(signalService, signalInternal);
            }
        }
        catch(Throwable e) {
            // Catching Throwable covers errors such as a class failing to load, not only
            // exceptions.
            mDelegateSampler = null;
        }
    }

    public void destroy() {
        if (mDelegateSampler != null) {
            mDelegateSampler.destroy();
        }
    }

    public boolean isListening() {

        if (mDelegateSampler != null) {
            return mDelegateSampler.isListening();
        }
        else {
            return false;
        }
    }

    public void startListening() {
        if (mDelegateSampler != null) {
            mDelegateSampler.startListening();
        }
    }

    public void stopListening() {
        if (mDelegateSampler != null) {
            mDelegateSampler.stopListening();
        }
    }
}
