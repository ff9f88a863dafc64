/*
 * Keeps a disk cache of remote files, each named by the Base64 encoding of its URL, with zip
 * archives also unpacked into a folder marked by success.json. getCacheFile returns a cached file
 * at once. Otherwise it queues the caller's callback and starts at most one SignalCacheWorker per
 * URL on a five-thread pool. onWorkerResult later runs the queued callbacks on the main thread.
 * downloadContent groups URLs under operation ids and fires an OperationCallback when every URL in
 * the group has finished.
 */
package com.aldavio.sdk.core.internal.cache;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.util.SparseArray;

import com.aldavio.sdk.core.SignalCache;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.helpers.Base64;
import com.aldavio.sdk.core.internal.util.FileUtility;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.internal.util.StorageUtil;
import com.aldavio.sdk.core.objects.SignalActivationRule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalCacheInternal extends SignalCache {

	private static final String TAG = "SignalCache";
	private static final int MAX_CACHE_WORKERS = 5;
	private static SignalCacheInternal gInstance = null;

	private Handler mMainHandler;
	private ExecutorService mExecutor;
	/**
	 * Stays null if the bundle directory lookup fails in the constructor.
	 */
	private String mCacheDir;
	/**
	 * Guards mCallbackMap and mWorkerMap together, so checking for a worker and queueing a
	 * callback happen as one step relative to result delivery.
	 */
	private static final Object lockObject = new Object();


	/**
	 * These three maps index pending operations: URL to the operation ids waiting on it, operation
	 * id to its still-missing URLs, and operation id to the callback fired when that list empties.
	 */
	private Map<String, List<Integer>> mOperationsForUrlMap = new HashMap<String, List<Integer>>();
	private SparseArray<List<String>> mUrlsForOperationMap = new SparseArray<List<String>>();
	private SparseArray<OperationCallback> mOperationCallbacks = new SparseArray<OperationCallback>();
    /**
     * Callbacks queued per URL until its worker reports; onWorkerResult removes the entry.
     */
    private Map<String, List<CacheCallback>> mCallbackMap = new Hashtable<String, List<CacheCallback>>();
    private Map<String, SignalCacheWorker> mWorkerMap = new Hashtable<String, SignalCacheWorker>();
    /**
     * downloadContent takes the current value and then increments it, so the first operation id is
     * 0.
     */
    private int lastOperationId = 0;

	private SignalCacheInternal() {
		Log.d(TAG, "SignalCache() ");
		mMainHandler = new Handler(Looper.getMainLooper());
		mExecutor = Executors.newFixedThreadPool(MAX_CACHE_WORKERS);
		try {
			mCacheDir = StorageUtil.getBundleDirectory(
					SignalInternal.getInternal().getContext());
		} catch (StorageUtil.StorageException e) {
			Log.d(TAG, "Error occured while getting bundle directory");
		}
    }

	/**
	 * A plain file counts as cached once it exists. A .zip URL counts only when its
	 * '<encoded>.unpack/' folder holds the success marker, which the worker writes after
	 * extracting.
	 */
	private boolean doesCacheExist(String url) {
		String filename = Base64.encodeString(url);
		if(url.endsWith("zip")) {
			filename = getCacheArchivePath(filename);
		}
		File file = new File(mCacheDir, filename);
        if((file.exists() && !url.endsWith("zip")) || (url.endsWith(".zip") && new File(file, SignalCacheInternal.SUCCESS_FILE_NAME).exists())) {
       	 return true;
        }
        return false;
	}

    /**
     * Lazily builds the single instance with double-checked locking; the constructor reads the
     * context through SignalInternal.getInternal().
     */
    public static SignalCacheInternal getInternal() {
    	if (gInstance == null) {
			synchronized (SignalCacheInternal.class) {
				if (gInstance == null) {
					gInstance = new SignalCacheInternal();
				}
			}
    	}
    	return gInstance;
    }

	/**
	 * A case-sensitive suffix test, so 'a.JPG' or 'a.png?size=2' returns false.
	 */
	public static boolean isSupportedFileForCaching(String url){
		if (url.endsWith(".jpeg") || url.endsWith(".jpg") ||
			url.endsWith(".gif") || url.endsWith(".png") ){
			return true;
		}
		return false;
	}

	/**
	 * Links the URL and the operation in both directions. The same URL added twice for one
	 * operation appears twice in each list. Only the first non-null callback for an operation id
	 * is kept.
	 */
	public void addCacheUrlForOperation(String url, int opId, OperationCallback cb) {
		List<Integer> opsForUrl = mOperationsForUrlMap.get(url);
		if(opsForUrl == null) {
			opsForUrl = new ArrayList<Integer>();
			mOperationsForUrlMap.put(url, opsForUrl);
		}
		opsForUrl.add(opId);

		List<String> urlsForOp = mUrlsForOperationMap.get(opId);
		if(urlsForOp == null) {
			urlsForOp = new ArrayList<String>();
			mUrlsForOperationMap.put(opId, urlsForOp);
		}
		urlsForOp.add(url);

		if(mOperationCallbacks.get(opId) == null && cb != null) {
			mOperationCallbacks.put(opId, cb);
		}
	}

	/**
	 * Checks only for the plain file under the encoded name, not an archive's unpack marker. It
	 * creates the cache directory first and throws RuntimeException if that fails.
	 */
	@Override
	public synchronized boolean cacheFileExists(String url) {
		Log.v(TAG, "synchronized cacheFileExists " + Thread.currentThread());
		File destination = new File(mCacheDir);
		String encodedName = null;

		File file = null;
		if (!destination.exists()) {
			if (!destination.mkdirs()) {
				throw new RuntimeException(
						"Failed to create cache directory");
			}
		}

		encodedName = Base64.encodeString(url);
		file = new File(destination.getAbsolutePath() + File.separator
				+ encodedName);
		Log.d(TAG, "Checking for cache file " + file.toString());
		return file.exists();
	}

	/**
	 * Call to notify that the look up for a file is done, this will trigger completion callback when all files download
	 */
	public void completedCacheUrlDownload(String url){
		// Removes the URL from each operation waiting on it. When an operation's list empties, the
		// operation is dropped and its callback is fired once. For example, operation 3 pending on
		// A and B goes to [B] after A, then to [] after B, which calls operationComplete.
		List<Integer> urlOps = mOperationsForUrlMap.get(url);
		if (urlOps != null) {
			for(Integer opId : urlOps) {
				List<String> op = mUrlsForOperationMap.get(opId);
				if(op != null) {
					op.remove(url);
					if(op.size() == 0) {
						OperationCallback callback = mOperationCallbacks.get(opId);
						mUrlsForOperationMap.remove(opId);
						if(callback != null) {
							mOperationCallbacks.remove(opId);
							callback.operationComplete();
						}
					}
				}
			}
			mOperationsForUrlMap.remove(url);
		}
	}

	/**Pre caches either a multiple content or a single content type
	 * @param contentType
	 * @param fields
	 * @param callback
	 */
	public void downloadContent(String contentType, JSONObject fields, final CacheCallback callback, OperationCallback operationCallback) {
		// Only these two content types are handled; any other type, or null fields, does nothing
		// and never calls operationCallback.
		if ("URL_CONTENT".equals(contentType) || "CARD_CONTENT".equals(contentType)){
			if (fields != null) {
				int opId = lastOperationId++;
				boolean allCached = true;

				String url = null;
				String bgImage = null;
				String popImage = null;
				try {
					String urlString = fields.getString("URL");
					// URL is cached only when it ends in .zip. A missing key makes getString throw
					// JSONException, which is swallowed so the remaining fields are still tried.
					if (urlString != null && urlString.endsWith(".zip")) {
						url = urlString;
					}
				} catch (JSONException e) {
					// Don't care
				}

				// Forwards to the caller's callback and then advances the operation bookkeeping
				// for that URL, on success or failure.
				CacheCallback mCb = new CacheCallback() {


					@Override
					public void onFileAvailable(String url, File file) {
						if(callback != null) {
							callback.onFileAvailable(url, file);
						}
						completedCacheUrlDownload(url);
					}

					@Override
					public void onFileFailed(String url, String error, Exception e) {
						if(callback != null) {
							callback.onFileFailed(url, error, e);
						}
						completedCacheUrlDownload(url);
					}
				};

				if(url != null) {
					// A non-null result means the file is already cached, so no callback will come
					// and the URL is not added to the operation.
					if(getCacheFile(url, mCb) == null) {
						allCached = false;
						if(operationCallback != null) {
							addCacheUrlForOperation(url, opId, operationCallback);
						}
					}
				}

				try {
					bgImage = fields.getString("BG_IMAGE");
					if (bgImage != null && bgImage.startsWith("http")) {
						if(getCacheFile(bgImage, mCb) == null) {
							allCached = false;
							if(operationCallback != null) {
								addCacheUrlForOperation(bgImage, opId, operationCallback);
							}
						}
					}
				} catch (JSONException e) {
					// Don't save anything.
				}

				try {
					popImage = fields.getString("PICTURE");
					if (popImage != null && Patterns.WEB_URL.matcher(popImage).matches()) {
						if (isSupportedFileForCaching(popImage)){
							if(getCacheFile(popImage, mCb) == null) {
								allCached = false;
								if(operationCallback != null) {
									addCacheUrlForOperation(popImage, opId, operationCallback);
								}
							}
						}
					}
				} catch (JSONException e) {
					// Don't do anything.
				}

				// Let the operation callback know everything is already cached, since no download will report completion
				if(operationCallback != null && allCached) {
					operationCallback.operationComplete();
				}
			}
		}
	}

	/**Pre cache multiple content types. Will only attempt to cache the type if it knows how to.
	 * @param entries
	 * @param callback
	 */
	public void downloadMultiple(List<SignalActivationRule> entries, CacheCallback callback) {
		// Uses the same field rules as downloadContent but passes the callback straight to
		// getCacheFile, so no operation ids are tracked.
		for (SignalActivationRule entry : entries) {
			if ("URL_CONTENT".equals(entry.getContentType()) || "CARD_CONTENT".equals(entry.getContentType())){
				if (entry.getFieldsDictionary() != null) {
					String url = null;
					String bgImage = null;
					String popImage = null;

					try {
						String urlString = entry.getFieldsDictionary().getString("URL");
						if (urlString != null && urlString.endsWith(".zip")) {
								url = urlString;
						}
					} catch (JSONException e) {
						// Don't care
					}

					if(url != null) {
						getCacheFile(url, callback);
					}

					try {
						bgImage = entry.getFieldsDictionary().getString("BG_IMAGE");
						if (bgImage != null && bgImage.startsWith("http")) {
							getCacheFile(bgImage, callback);
						}
					} catch (JSONException e) {
						// Don't save anything.
					}

					try {
						popImage = entry.getFieldsDictionary().getString("PICTURE");
						if (popImage != null && Patterns.WEB_URL.matcher(popImage).matches()) {
							if (isSupportedFileForCaching(popImage)){
								getCacheFile(popImage, callback);
							}
						}
					} catch (JSONException e) {
						// Don't do anything.
					}
				}
			}
		}
	}


	/**
	 * doesCacheExist treats this file, inside an archive's unpack folder, as proof the extract
	 * completed.
	 */
	public static final String SUCCESS_FILE_NAME = "success.json";

	public String getCacheArchivePath(File cacheFile) {
		return getCacheArchivePath(cacheFile.getAbsolutePath());
	}

	@Override
	public String getCacheArchivePath(String cacheFileUrl) {
		// Appends a suffix, so '/cache/abc' becomes '/cache/abc.unpack/'.
		return cacheFileUrl + ".unpack/";
	}

	/**
	 * Holds the instance lock for the whole lookup. When the file is cached it is returned without
	 * calling the callback. Otherwise the callback is queued, a worker is started only if none is
	 * running for this URL, and null is returned.
	 */
	@Override
	public synchronized File getCacheFile(final String url, CacheCallback callback) {

		Log.v(TAG, "synchronized getCacheFile " + Thread.currentThread());

		File file = null;
		File destination = null;
		String encodedName = null;

		Log.v(TAG, "getCacheFile()  url=" + url);
		try {
			destination = new File(mCacheDir);
			if (!destination.exists()) {
				if (!destination.mkdirs()) {
					throw new RuntimeException(
							"Failed to create cache directory");
				}
			}

			// Make a file name from a url
			encodedName = Base64.encodeString(url);
			file = new File(destination.getAbsolutePath() + File.separator
					+ encodedName);

			Log.d(TAG, "Loading file from cache " + file.toString());

			if (!doesCacheExist(url)) {
				// The file doesn't exist yet
				Log.d(TAG, "File doesn't exist yet");
				synchronized (lockObject) {

					Log.v(TAG, "synchronized lockObject " + lockObject + " within getCacheFile " + Thread.currentThread());

					List<CacheCallback> callbacks = mCallbackMap.get(url);
					// The list is created even for a null callback, so onWorkerResult finds an
					// entry for this URL.
					if (callbacks == null) {
						callbacks = new LinkedList<CacheCallback>();
						mCallbackMap.put(url, callbacks);
					}
					if (callback != null) {
						callbacks.add(callback);
					}
					// Is a worker already getting this file?
					SignalCacheWorker worker = mWorkerMap.get(url);
					if (worker == null) {
						worker = new SignalCacheWorker(this, url, file, mCacheDir);
						mWorkerMap.put(url, worker);
						mExecutor.execute(worker);
					}
					return null;
				}
			} else {
				Log.d(TAG, "File already in system, delivering exists at " + file.toString());
				return file;
			}
		} catch (Exception e) {
			Log.d(TAG, "error downloading file ");
		}

		return file;

	}

	/**
	 * Called on the worker thread; the posted task runs on the main thread.
	 */
	public void onWorkerResult(final String url, final File file, final boolean success,
								  final Exception e) {
		Log.d(TAG, "onWorkerResult() : " + url + " - " + file.getAbsolutePath());
		mMainHandler.post(new Runnable() {

			@Override
			public void run() {
				// Takes the instance monitor before lockObject, the same order getCacheFile uses,
				// so the two cannot deadlock. Removing both entries afterwards lets a later
				// request for a failed URL start a new download.
				synchronized (SignalCacheInternal.gInstance) {
					synchronized (lockObject){
						List<CacheCallback> callbacks =  mCallbackMap.get(url);
						for (CacheCallback callback : callbacks) {
							if (success) {
								callback.onFileAvailable(url, file);
							} else {
								callback.onFileFailed(url, e.getMessage(), e);
							}
						}
						mCallbackMap.remove(url);
						mWorkerMap.remove(url);
					}
				}
			}
		});
	}

    /**
     * Deletes the cache directory with its contents and recreates it empty.
     */
    @Override
    public synchronized void reset() {
		Log.v(TAG, "synchronized reset " + Thread.currentThread());
    	File cacheDir = new File(mCacheDir);
    	FileUtility.deleteRecursive(cacheDir);
    	cacheDir.mkdirs();
    }

    /**
     * Stops the pool from accepting new workers and waits up to 60 seconds for running ones;
     * exceptions are only logged.
     */
    public void shutdown() {

		Log.d(TAG, "shutdown() ");
		try {
			if(mExecutor != null) {
				mExecutor.shutdown();
				mExecutor.awaitTermination(60, TimeUnit.SECONDS);
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to stop cache worker pool", e);
		}
    }
}
