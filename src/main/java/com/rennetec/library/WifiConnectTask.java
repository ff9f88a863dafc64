package com.rennetec.library;

public class WifiConnectTask {
}
