/*
 * Downloads files over HTTP with the injected OkHttp client and stores them in app-private
 * storage. PDFs go to a files/pdf folder under the app files directory, named by the URL's last
 * path segment, and getPdfFile returns a stored copy if one exists or otherwise downloads. PDF
 * downloads stream the response body to a .part file in 1 KB chunks, then rename it, so only
 * completed files carry the final name. Images are saved under a name made from the URL's hash
 * code.
 */
package com.zalralor.helpers;

import io.reactivex.Single;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private OkHttpClient client;

    @Inject
    public DownloadManager(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The name is the text after the last slash, e.g. docs/guide.pdf gives guide.pdf; a URL with
     * no slash gives lastIndexOf -1, so the whole URL becomes the name. The callable runs only on
     * subscription, on whatever thread subscribes, since the OkHttp call blocks.
     */
    public Single<File> loadPdfFile(String url) {
        String filename = url.substring(url.lastIndexOf('/') + 1);
        return Single.fromCallable(() -> saveFile(loadStream(url), "pdf", filename));
    }

    public void loadImage(String url) throws Exception {
        // The decimal String of url.hashCode() becomes the file name, written straight into the
        // files directory root without a temporary file.
        String hash = String.valueOf(url.hashCode());
        saveImage(loadStream(url), hash);
    }

    public Single<File> getPdfFile(String url) {
        // A hit returns the stored file with no network call; two URLs sharing a last segment map
        // to the same file.
        if (isFileOnDisk("pdf", url)) {
            return Single.just(getFileFromDisk("pdf", url));
        }
        return loadPdfFile(url);
    }

    public void deletePdfFile(String url) {
        deleteFileFromDisk("pdf", url);
    }

    private static boolean isFileOnDisk(String subfolder, String url) {
        try {
            String filename = url.substring(url.lastIndexOf('/') + 1);
            String assetPath = App.get().getApplicationContext().getFilesDir() + File.separator + "files" + File.separator + subfolder;
            File assetDir = new File(assetPath);
            return new File(assetDir, filename).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static File getFileFromDisk(String subfolder, String url) {
        try {
            String filename = url.substring(url.lastIndexOf('/') + 1);
            String assetPath = App.get().getApplicationContext().getFilesDir() + File.separator + "files" + File.separator + subfolder;
            File assetDir = new File(assetPath);
            return new File(assetDir, filename);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean deleteFileFromDisk(String subfolder, String url) {
        try {
            String filename = url.substring(url.lastIndexOf('/') + 1);
            String assetPath = App.get().getApplicationContext().getFilesDir() + File.separator + "files" + File.separator + subfolder;
            File assetDir = new File(assetPath);
            return new File(assetDir, filename).delete();
        } catch (Exception e) {
            L.e("DownloadManager", e.getMessage());
            return false;
        }
    }

    private InputStream loadStream(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // execute blocks until the response arrives; any non-2xx status becomes an IOException
        // that fails the Single. The returned stream is closed by the save method that reads it.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            throw new IOException("Failed to download file: " + response);
        }

        return response.body().byteStream();
    }

    private File saveImage(InputStream input, String filename) throws Exception {
        String assetPath = App.get().getFilesDir().getAbsolutePath();
        File assetDir = new File(assetPath);

        //create the directory if it is missing
        if (!assetDir.exists()) {
            if (!assetDir.mkdirs()) {
                throw new FileNotFoundException("Failed to create directory");
            }
        }
        File file = new File(assetDir, filename);
        FileOutputStream outputStream = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.close();
        input.close();
        return file;
    }

    private File saveFile(InputStream input, String subfolder, String filename) throws Exception {
        //attempt to find the storage directory
        String assetPath = App.get().getApplicationContext().getFilesDir() + File.separator + "files" + File.separator + subfolder;
        File assetDir = new File(assetPath);

        //create the directory if it is missing
        if (!assetDir.exists()) {
            if (!assetDir.mkdirs()) {
                throw new FileNotFoundException("Failed to create directory");
            }
        }
        File file = new File(assetDir, filename);
        // Writing to the .part name first keeps isFileOnDisk from seeing a half-written file; the
        // rename publishes it only after both streams are closed.
        File tmpFile = new File(assetDir, filename + ".part");
        FileOutputStream outputStream = new FileOutputStream(tmpFile);
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.close();
        input.close();
        if (!tmpFile.renameTo(file)) {
            throw new IOException("Failed to save file");
        }
        return file;
    }
}
