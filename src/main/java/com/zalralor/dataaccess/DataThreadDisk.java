/*
 * Reads one cached object from a file in the app's files directory on its own thread and reports
 * the outcome to an OnDiskCacheListener. It reports success through onCacheReady and every failure
 * through onCacheError, returning the url, type, key and arg it was built with.
 */
package com.zalralor.dataaccess;

import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;

import java.io.File;

public class DataThreadDisk extends Thread {

	public static final String TAG = DataThreadDisk.class.getName();
	private OnDiskCacheListener listener;
	private Integer key;
	private String url;
	private String type;
	private Object arg;
	
	
	public DataThreadDisk(String url, String type, OnDiskCacheListener listener, Integer key, Object arg) {
		super(Strings.build(TAG, "->", type));
		
		this.key = key;
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.arg = arg;
	}
	
	
	public void run() {
		// The file name is the key in decimal, so key -42 reads "<filesDir>/-42"; it must match
		// the name the cache was written under.
		String filename = String.valueOf(key);
		final String appRoot = App.get().getFilesDir().toString();

		final File source = new File(Strings.build(appRoot, "/", filename));

		if (source.exists()) {
			// Read FEED from FILESYSTEM
			try {
				Object metadata = FileSystemAccessor.get().getReadFileToObject(filename);

				// A null read result counts as a failure, not as data.
				if (metadata == null) {
					listener.onCacheError(new Exception("Could not read cached feed"), 
							url, type, key, arg);
				} else {
					listener.onCacheReady(metadata, url, type, key, arg);
				}
			} catch (Exception e) {
				L.e(TAG, "Exception reading from disk", e);
				if (listener != null) {
					listener.onCacheError(e, url, type, key, arg);
				}
			}
		} else {
			Exception exception = new Exception("Feed does not exist on disk");
			
			if (listener != null) {
				listener.onCacheError(exception, url, type, key, arg);
			}
		}
	}
}
