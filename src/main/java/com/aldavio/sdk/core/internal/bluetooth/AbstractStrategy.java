/*
 * Turns raw bluetooth scan record bytes into beacon codes for the strategies built on it.
 * heardCode searches the record for the uuid1 prefix first and then for uuid2, reading the four
 * bytes after the first match as a 32-bit code. A uuid2 code is passed through
 * BeaconSamplerNative.decrypt and masked before use. Each decoded code is wrapped in a
 * SignalBluetoothCodeHeard, handed to the subclass hook and returned; scanDone is left to
 * subclasses.
 */
package com.aldavio.sdk.core.internal.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalBluetoothCodeHeard;
import com.aldavio.sdk.core.objects.SignalCodeHeard;
import com.aldavio.sdk.core.internal.audio.BeaconSamplerNative;

/**
 * Base strategy that decodes beacon codes from bluetooth scan records
 */
public abstract class AbstractStrategy implements CodeStrategy {

    protected static final String TAG = "SONIC-BLUETOOTH";
    private static final String DEVICE_PREFIX = "Sonic";

    private SignalInternal mSonicInternal = null;

    public AbstractStrategy(SignalInternal sonicInternal) {
        mSonicInternal = sonicInternal;
    }

    /**
     * UUID prefixes searched for in a scan record; the four bytes following a match hold the beacon code.
     * Codes found after uuid2 are encrypted.
     */
    byte[] uuid1 = new byte[] {0x1f, 0x4f, (byte) 0xb8, 0x08, (byte) 0xe8, 0x7a, 0x4e, 0x0f, (byte) 0x8d, 0x01, (byte) 0xbd, (byte) 0x9f, (byte) 0xc7, 0x17, (byte) 0xd1, 0x12};
    byte[] uuid2 = new byte[] {(byte) 0x80, 0x52, 0x37, (byte) 0xae, (byte) 0xea, (byte) 0xe5, (byte) 0x43, 0x76, (byte) 0x81, 0x60, 0x65, (byte) 0xaa, (byte) 0xb3, 0x30, (byte) 0x84, (byte) 0xc5};

    /**
     * Slides the prefix across the record one byte at a time, stopping where four code bytes still
     * fit after it. For a 30-byte record and a 16-byte prefix, i runs from 0 to 10, and a match at
     * 10 reads bytes 26 to 29. Only the first match is used. The method returns 0 when nothing
     * matches or the record is shorter than 20 bytes.
     */
    private long scanToCode(byte[] uuid, byte[] bytes) {

        for(int i = 0; i <= bytes.length - uuid.length - 4; i++) {
            int j = 0;
            for(j = 0; j < uuid.length; j++) {
                if(bytes[i+j] != uuid[j])
                    break;
            }

            if(j == uuid.length) {

                int n = j;
                // Masking each byte with 0xFF keeps negative Java bytes unsigned, so bytes 0x12
                // 0x34 0x56 0x78 combine big-endian to 0x12345678, never a negative long.
                long beacon_code1 = (bytes[i+n++] & 0xFF);
                beacon_code1 = (beacon_code1 << 8) | (bytes[i+n++] & 0xFF);
                long beacon_code2 = (bytes[i+n++] & 0xFF);
                beacon_code2 = (beacon_code2 << 8) | (bytes[i+n++] & 0xFF);
                long beaconcode = (beacon_code1 << 16) | beacon_code2;
                Log.d(TAG, String.format("Match uuid starting %02x %02x", uuid[0], uuid[1]));
                return beaconcode;
            }
        }

        return 0;
    }

    @Override
    public SignalBluetoothCodeHeard heardCode(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // uuid1 is tried first, so a record holding both prefixes yields the undecrypted code
        // built with the two-argument constructor.
        long beaconcode = scanToCode(uuid1, scanRecord);
        if(beaconcode > 0) {
            SignalBluetoothCodeHeard blue = new SignalBluetoothCodeHeard(beaconcode, rssi);
            Log.v(TAG, "got a beacon code " + blue.getBeaconCode() + ( blue.isStorewide() ? " type storewide" : " type shelf" ));
            heardCode(blue);
            return blue;
        }

        beaconcode = scanToCode(uuid2, scanRecord);
        if(beaconcode > 0) {
            beaconcode = BeaconSamplerNative.decrypt(beaconcode);

            int security = SignalCodeHeard.SECURITY_1;
            // Keeps only the top bit and the low 20 bits: a decrypted 0x7FF12345 becomes
            // 0x00012345. 0x80012345 is kept whole, and its top bit adds STOREWIDE to SECURITY_1.
            beaconcode &= 0x800fffffL;
            if( (beaconcode & 0x80000000L) != 0) {
                security |= SignalCodeHeard.STOREWIDE;
            }

            SignalBluetoothCodeHeard blue = new SignalBluetoothCodeHeard(beaconcode, rssi, security);
            Log.v(TAG, "got a beacon code " + blue.getBeaconCode() + ( blue.isStorewide() ? " type storewide" : " type shelf" ));
            heardCode(blue);
            return blue;
        }

        // Neither prefix produced a nonzero code, so the subclass hook is not called.
        return null;
    }

    /**
     * Called with each beacon code decoded from a scan record.
     * @param codeHeard the decoded code
     */
    protected abstract void heardCode(SignalBluetoothCodeHeard codeHeard);
}
