package com.aldavio.sdk.core.internal.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataHelper {

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String getTextFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(is, bytes);
        return bytes.toString("UTF-8");
    }

    /** Writes the stream to the file, replacing it, and closes both. */
    public static void copyFromStreamToFile(InputStream is, File file) throws IOException {
        copy(is, new FileOutputStream(file));
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) > -1) {
                os.write(buffer, 0, count);
            }
        } finally {
            IOHelper.close(is);
            IOHelper.close(os);
        }
    }
}
