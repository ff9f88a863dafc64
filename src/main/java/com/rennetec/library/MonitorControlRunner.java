package com.rennetec.library;

public class MonitorControlRunner {
}
