package com.rennetec.library;

// The identity and transmit power read from a beacon's advertisement (iBeacon or Eddystone)
public class BeaconAdvertisement {
    public String uuid;
    public int major;
    public int minor;
    public int txPower;

    public BeaconAdvertisement(String uuid, int major, int minor, int txPower) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
    }

    // Eddystone UID: the 10-byte namespace becomes the uuid, the 6-byte instance the major/minor
    public void setNamespace(byte[] namespace) {
        StringBuilder sb = new StringBuilder();
        for (byte b : namespace) sb.append(String.format("%02x", b));
        uuid = sb.toString();
    }

    public void setInstanceId(byte[] instance) {
        major = ((instance[0] & 0xff) << 16) | ((instance[1] & 0xff) << 8) | (instance[2] & 0xff);
        minor = ((instance[3] & 0xff) << 16) | ((instance[4] & 0xff) << 8) | (instance[5] & 0xff);
    }

    public void setTxPower(byte txPower) {
        this.txPower = txPower;
    }
}
