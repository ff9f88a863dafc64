package com.aldavio.sdk.core.internal.util;

import com.aldavio.sdk.core.internal.helpers.DataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtility {

    private static final String TAG = "FileUtility";

    public static void deleteRecursive(File file) {
        StorageUtil.recursiveFileDelete(file);
    }

    public static void copyFile(File source, File destination) throws IOException {
        DataHelper.copyFromStreamToFile(new FileInputStream(source), destination);
    }

    /**
     * @return the file's text, or null when it can't be read
     */
    public static String readFileAsString(String path) {
        try {
            return DataHelper.getTextFromStream(new FileInputStream(path));
        } catch (IOException e) {
            Log.d(TAG, "Failed to read " + path, e);
            return null;
        }
    }
}
