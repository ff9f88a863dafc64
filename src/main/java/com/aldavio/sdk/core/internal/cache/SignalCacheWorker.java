/*
 * Downloads one cache URL into a uniquely named temporary file, unpacks it when the URL ends in
 * .zip, copies it to its final cache name, and reports the outcome through
 * SignalCacheInternal.onWorkerResult. The finally block closes the streams and deletes the
 * temporary file.
 */
package com.aldavio.sdk.core.internal.cache;

import com.aldavio.sdk.core.internal.helpers.ZipHelper;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class SignalCacheWorker implements Runnable {

	private static final String TAG = "SignalCacheWorker";
	
	private String mURL; 
	private SignalCacheInternal mCache;
	private File mFile;
	private String mCacheDir; 
	private boolean mArchive;
	
	protected SignalCacheWorker(SignalCacheInternal cache, String url, File file, String cacheDir) {
		mURL = url;
		mCache = cache;
		mFile = file;
		mCacheDir = cacheDir;
		mArchive = url.endsWith(".zip");
	}

	@Override
	public void run() {
		File out = null;
		InputStream is = null;
		FileOutputStream outStream = null;
		try {
			// Get a temporary file to download to
			out = new File(mCacheDir + File.separator + ".temp_"
					+ UUID.randomUUID());
			// Download file to the temporary location
            URL u = new URL(mURL);
            is = u.openConnection().getInputStream();

            // Reads in 8 KB chunks until read returns -1, opening the output file only when the
            // first chunk arrives.
            byte[] buffer = new byte[8192];
            int num = -1;
            while((num = is.read(buffer)) > -1){
                if (outStream == null) {
                    outStream = new FileOutputStream(out);
                }
                outStream.write(buffer, 0, num);
            }

			is.close();
			outStream.close();
			is = null;
			outStream = null;

			// An archive is extracted from the temporary file into the unpack folder derived from
			// the final file's path.
			if(mArchive) {
				String unpackPath = mCache.getCacheArchivePath(mFile);
				Log.v(TAG, "Unpacking " + mURL + " to " + unpackPath);
				File unpackDir = new File(unpackPath);
				if(!ZipHelper.extractZipFile(out, unpackDir, true, true)) {
					throw new IOException("Failed to unpack: " + mURL);
				} else {
					// Create "success" file so that we know unpacking succeeded
					File successFile = new File(unpackDir, SignalCacheInternal.SUCCESS_FILE_NAME);
					// The marker is written only after a successful extract, so a half-unpacked
					// folder is not seen as cached.
					FileWriter fw = null;
					try {
						successFile.createNewFile();
						fw = new FileWriter(successFile);
						fw.write("{timestamp: " + System.currentTimeMillis() + "}");
					} finally {
						if(fw != null) {
							try {
								fw.close();
							} catch (Exception e2) {

							}
						}
					}
				}
			}

			// The final file is written only after the download and any unpack have succeeded;
			// success is reported after that.
			FileUtility.copyFile(out, mFile);
			mCache.onWorkerResult(mURL, mFile, true, null);

		} catch (Exception e) {
			Log.i(TAG, "Failed to download file for cache url=" + mURL, e);
			// Any failure, including a failed unpack, reports false with the exception, so the
			// queued callbacks receive onFileFailed.
			mCache.onWorkerResult(mURL, mFile, false, e);
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					
				}
			}
			
			if(outStream != null) {
				try {
					outStream.close();
				} catch (Exception e2) {
					
				}
			}
						
			// The temporary copy is removed whether the download succeeded or failed.
			if(out != null) {
				out.delete();
			}
		}
	}
}
