package com.rennetec.library;

public class InstallTracker {
}
