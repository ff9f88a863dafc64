package com.rennetec.library;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

// A manager server request URL
public class ConnectableUrl {
    private final String urlString;

    public ConnectableUrl(String urlString) {
        this.urlString = urlString;
    }

    public String getUrlString() {
        return urlString;
    }

    public URLConnection openConnection() throws IOException {
        return new URL(urlString).openConnection();
    }
}
