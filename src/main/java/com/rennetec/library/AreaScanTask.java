package com.rennetec.library;

public class AreaScanTask {
}
