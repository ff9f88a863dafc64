/*
 * Extracts a zip archive into a destination directory, optionally flattening entry paths and
 * keeping existing files, and reports progress to an optional listener. The archive is opened
 * twice: once with ZipFile to count its entries, then streamed with ZipInputStream to write each
 * one. Every entry's target path must resolve inside the destination before anything is created.
 * The entry count is returned only when every entry was handled; any exception or shortfall gives
 * 0.
 */
package com.aldavio.sdk.core.internal.helpers;

import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipHelper {
    private static final String TAG = "ZipHelper";

    /**
     * An empty archive gives a count of 0 and so reports false.
     */
    public static boolean extractZipFile(File fileToUnzip, File destDir, boolean preserveDirectories, boolean overwriteIfExists) {
        return extractZipFile(fileToUnzip, destDir, preserveDirectories, overwriteIfExists, null) > 0;
    }

    public static int extractZipFile(File fileToUnzip, File destDir, boolean preserveDirectories, boolean overwriteIfExists, UnzipProgressListener unzipProgressListener) {
        if (!fileToUnzip.exists()) {
            return 0;
        }

        if (!destDir.exists() && !destDir.mkdirs()) {
            return 0;
        }

        FileInputStream fis = null;
        ZipInputStream zis = null;
        OutputStream out = null;

        int unzipCount = 0;
        int unzippedCount = 0;

        try {
            ZipFile zipFile = new ZipFile(fileToUnzip);
            // The total includes directory entries, so those must also be counted below for the
            // final comparison to match.
            unzipCount = zipFile.size();
            zipFile.close();
            Log.v(TAG, "Unzipping " + fileToUnzip.getAbsolutePath() + " with " + unzipCount);

            if (unzipProgressListener != null) {
                unzipProgressListener.unzipFileEntryCount(unzipCount);
            }

            fis = new FileInputStream(fileToUnzip);
            zis = new ZipInputStream(fis);

            ZipEntry zipEntry;
            File targetFile;
            String zipEntryName;
            String destCanonicalPath = destDir.getCanonicalPath();
            // The trailing separator stops a sibling from passing the prefix test: with
            // destination "/data/out", "/data/outer/x" does not start with "/data/out/".
            String destCanonicalPrefix = destCanonicalPath.endsWith(File.separator)
                ? destCanonicalPath : destCanonicalPath + File.separator;

            byte buffer[] = new byte[20480];
            int readCount;

            while ((zipEntry = zis.getNextEntry()) != null) {
                zipEntryName = zipEntry.getName();

                if (!preserveDirectories && !zipEntry.isDirectory()) {
                    if (zipEntryName.indexOf("/") >= 0) {
                        // Flattening turns "a/b/c.txt" into "c.txt", so entries with the same base
                        // name land on one target and the later one is skipped or overwrites per
                        // overwriteIfExists.
                        zipEntryName = zipEntryName.substring(zipEntryName.lastIndexOf("/") + 1);
                    }
                }

                targetFile = new File(destDir.getAbsolutePath() + "/" + zipEntryName);

                String targetCanonicalPath = targetFile.getCanonicalPath();

                // Rejects names such as "../x"; the throw reaches the catch below, which makes the
                // whole call return 0, while files already written stay on disk.
                if (!targetCanonicalPath.equals(destCanonicalPath) && !targetCanonicalPath.startsWith(destCanonicalPrefix)) {
                    throw new IOException("Zip entry resolves outside the destination directory: " + zipEntryName);
                }

                // When flattening, the parent is the destination itself, which was created above.
                if (preserveDirectories && !targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }

                if (zipEntry.isDirectory() && preserveDirectories) {
                    targetFile.mkdirs();
                    unzippedCount++;

                    if (unzipProgressListener != null) {
                        unzipProgressListener.unzipFileEntryComplete(unzippedCount, unzipCount);
                    }

                    continue;
                }

                // A directory entry is reached here only when not preserving directories.
                if (zipEntry.isDirectory()) {
                    //We aren't preserving folders so nothing is created, but the entry still counts as handled
                    unzippedCount++;

                    if (unzipProgressListener != null) {
                        unzipProgressListener.unzipFileEntryComplete(unzippedCount, unzipCount);
                    }

                    continue;
                }

                // Skipped files still count as handled so the total check passes, but the listener
                // gets no progress call for them.
                if (targetFile.exists() && !overwriteIfExists) {
                    unzippedCount++;
                    continue;
                }

                if (targetFile.exists()) {
                    targetFile.delete();
                }

                targetFile.createNewFile();

                try {
                    out = new FileOutputStream(targetFile);

                    // read returns -1 at the end of the current entry, ending this loop while the
                    // stream stays open for getNextEntry.
                    while ((readCount = zis.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, readCount);
                    }

                    out.flush();
                }
                finally {
                    IOHelper.close(out);
                }

                Log.v(TAG, "zip entry name = " + zipEntryName + ", target file = " +
                    targetFile.getAbsolutePath());

                unzippedCount++;

                if (unzipProgressListener != null) {
                    unzipProgressListener.unzipFileEntryComplete(unzippedCount, unzipCount);
                }
            }

        }
        catch (Exception e) {
            Log.d(TAG, "Error extracting zip file: " + fileToUnzip.getAbsolutePath(), e);
            // Zeroing forces the mismatch check to fail unless the count itself was never
            // obtained.
            unzippedCount = 0;
        }
        finally {
            IOHelper.close(zis);
            IOHelper.close(fis);
            IOHelper.close(out);
        }

        // Example: a five-entry archive whose stream yields only three entries gives 3 ≠ 5 and
        // returns 0.
        if (unzippedCount != unzipCount) {
            Log.d(TAG, String.format("Corrupt file, unzip count (%d) does not equal unzipped count (%d)", unzipCount, unzippedCount));
            return 0;
        }

        return unzipCount;
    }

    /**
     * unzipFileEntryCount is called once with the total before streaming; unzipFileEntryComplete
     * follows each directory or written file with the running and total counts.
     */
    public static interface UnzipProgressListener {
        void unzipFileEntryCount(int unzipCount);
        void unzipFileEntryComplete(int unzippedCount, int unzipCount);
    }
}
