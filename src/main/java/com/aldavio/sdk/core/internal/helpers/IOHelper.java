package com.aldavio.sdk.core.internal.helpers;

import java.io.Closeable;

public class IOHelper {

    /** Closes quietly; null is ignored. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // nothing to do
        }
    }
}
