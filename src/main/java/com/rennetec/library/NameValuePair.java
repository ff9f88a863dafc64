package com.rennetec.library;

import java.io.Serializable;

// A named property value of a beacon, fence, tag or wifi network
public class NameValuePair implements Serializable {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
