package com.aldavio.sdk.core.internal.helpers;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /** Encodes text with the URL- and file-name-safe alphabet (no "/"): the cache names its files with it. */
    public static String encodeString(String s) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
