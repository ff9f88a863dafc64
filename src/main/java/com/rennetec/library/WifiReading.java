package com.rennetec.library;

public class WifiReading {
}
