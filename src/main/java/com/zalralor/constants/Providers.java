package com.zalralor.constants;

public final class Providers {

    public static final String MORO_PRIVACY_URL = "http://privacy-host.example/privacy";

    private Providers() {
    }
}
