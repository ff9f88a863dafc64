package com.zalralor.helpers;

/** A result code sent through the application's event subject (dialogs, sort choices, Twitter compose). */
public class EventResult {
    private final int resultCode;

    public EventResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
