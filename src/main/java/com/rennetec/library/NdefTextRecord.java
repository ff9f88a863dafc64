package com.rennetec.library;

public class NdefTextRecord {
}
