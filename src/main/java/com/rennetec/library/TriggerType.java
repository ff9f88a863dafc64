/*
 * Maps each trigger constant to a fixed integer code grouped in tens by family; getValue returns
 * the code, which TrackingRunner prints with %d.
 */
package com.rennetec.library;

public enum TriggerType {
    swNfcTap(0), swQRScan(1), swBleEnter(10), swBleHover(11), swBleDwell(12), swBleExit(13), swGeoFenceEnter(20),
    swGeoFenceDwell(21), swGeoFenceExit(22), swWifiEnter(30), swWifiDwell(31), swWifiExit(32),
    swWifiConnect(33), swWifiDisconnect(34);

    private int value;

    private TriggerType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return this.value;
    }
}
