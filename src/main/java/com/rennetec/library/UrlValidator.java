package com.rennetec.library;

import android.util.Patterns;

// An action URL is opened only when it is a well-formed web URL
public class UrlValidator {

    public static boolean isValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
