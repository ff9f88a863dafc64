/*
 * Downloads a vCard by id on a background thread into the external Download folder, then opens it
 * in a vCard viewer. The background step builds the URL and file path from the id, checks that the
 * path stays inside Download, and copies the response to disk, setting downloaded only if every
 * step succeeds. The completion step reads that flag and filePath, opens the file through a
 * FileProvider URI only on success, and finishes the activity either way.
 */
package com.rennetec.library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class VcardDownloadTask extends AsyncTask<String, Void, Void> {
    private String cardId;
    private String filePath;
    private boolean downloaded = false;

    final ProximityActivity activity;

    VcardDownloadTask( ProximityActivity proximityActivity) {
        activity = proximityActivity;
    }

    protected Void downloadVcard (String... vals) {

        // This sits before the try, so an empty argument array throws instead of being logged.
        cardId = vals[0];

        String ref = "http://www.cards.example/vcards/" + cardId + ".vcf";

        try {
            String vCardFileName = "Download".concat("/"+cardId+".vcf");
            filePath =
                    Environment.getExternalStorageDirectory() + "/" + vCardFileName;
            File downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
            // An id such as "../x" resolves outside Download and is rejected here before any
            // network or file access.
            if (!isInsideFolder(downloadDir, new File(filePath))) {
                throw new IOException("Invalid vCard id " + cardId);
            }
            URL url = new URL(ref);
            InputStream stream = (InputStream) url.getContent();
            FileOutputStream out = new FileOutputStream(filePath);
            byte buf[] = new byte[1024];
            int len;
            // The loop also stops if read returns 0, not only at end of stream (-1).
            while ((len = stream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            stream.close();
            downloaded = true;
        } catch (Exception e) {
            // Any failure leaves downloaded false, so no viewer is launched.
            if (ProximitySettings.debugLogging) Log.e("ProximitySDK", "error " + e);
        }

        return  null;
    }

    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "Download2" from matching the "Download"
        // prefix.
        return path.startsWith(basePath + File.separator);
    }

    protected void onDownloadFinished (Void nothing) {

        // Trigger Vcard download Activity...
        if (downloaded) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath)), "text/x-vcard");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }

        // The activity is finished even when the download failed.
        activity.finish();
        super.onPostExecute(nothing);
    }

    @Override
    protected Void doInBackground(String[] params) { return downloadVcard(params); }

    @Override
    protected void onPostExecute(Void result) { onDownloadFinished(result); }

}
