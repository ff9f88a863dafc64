package com.rennetec.library;

public class NdefUriRecord {
}
