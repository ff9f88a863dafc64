package com.rennetec.library;

public class WifiNetworkList {
}
