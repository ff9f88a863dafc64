package com.rennetec.library;

public class BeaconSyncTask {
}
