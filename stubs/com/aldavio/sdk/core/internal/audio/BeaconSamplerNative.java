package com.aldavio.sdk.core.internal.audio;

/**
 * STAND-IN for the SDK's native beacon library (BeaconSamplerNative.decrypt is a native method and no library
 * ships in the tree). It lets the encrypted-beacon path of AbstractStrategy run: the code is returned as heard,
 * undeciphered, so an encrypted beacon here carries its code in the clear.
 */
public class BeaconSamplerNative {

    public static long decrypt(long code) {
        return code;
    }
}
