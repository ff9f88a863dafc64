package com.zalralor.dataaccess;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.turfpath.app_23335.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * One instance tracks a single current request in murl, mtype, mkey and marg, and each getData
 * call overwrites them. Listeners and running threads are keyed by url.hashCode(), so a second
 * request for the same URL replaces the first listener.
 */
public class DataAccess {
	public static final String TAG = DataAccess.class.getName();
	public static final String ZERO_RECORDS = "Zero Records";
	public static final String DATAMODEL_NULL = "DataModel is Null";
	
	private static final int DEFAULT_TIMEOUT = 60 * 1000;
	/**
	 * A network refresh that follows a disk hit is skipped if the same URL was fetched less than
	 * 60 s ago. Fresh requests and types in noRestrictions are exempt.
	 */
	private static final int DEFAULT_RESTRICTION = 60 * 1000;
	
	
	private Hashtable<Integer, Thread> runningNetworkThreads;
	private Hashtable<Integer, Thread> runningDiskThreads;
	private HashMap<Integer, OnDataReadyListener> listeners;
	private boolean shouldMonitor;
	private static Handler handler = new Handler(Looper.getMainLooper());
	private Thread monitorThread;
	private String murl;
	private String mtype;
	private Integer mkey;
	private Object marg;
	/**
	 * This map is static, so the restriction window is shared by every instance and keyed by the
	 * full URL.
	 */
	private static Map<String, Long> networkDataTimestamps = new HashMap<String, Long>();
	private volatile boolean isFresh;
	private int timeout = DEFAULT_TIMEOUT;				// Time to wait before notifying user of Network Timeout
	private long start;
	private long duration;						// Elapsed time measured by the monitor
	private boolean isNetworkCall;				// Whether we are retrieving from the network
	private Object diskData;					// Hold the return value of the Disk Thread
	private static List<String> noRestrictions = new ArrayList<String>();
	private boolean skipNetworkCallbackAfterDisk;
	private boolean suspendTimeoutNotifications;
	
	static {
		// These sections always refresh from the network after a disk hit, whatever the time since
		// the last fetch.
		noRestrictions.add(AppSections.USER_ACCOUNT);
		noRestrictions.add(AppSections.FAVORITES);
		noRestrictions.add(AppSections.MESSAGE_REPLIES);
		noRestrictions.add(AppSections.MESSAGES);
	}
	
	private DataAccess() {
		init();
	}

	private void init() {
		runningNetworkThreads = new Hashtable<Integer, Thread>();
		runningDiskThreads = new Hashtable<Integer, Thread>();
		listeners = new HashMap<Integer, OnDataReadyListener>();
		
		// Fallback handler in case the main-thread handler is missing.
		if (handler == null) {
			handler = new Handler();
		}
	}
	
	
	/** Static Factory Method */
	public static DataAccess newInstance() {
		return new DataAccess();
	}
	
	
	/**
	 * Checks the data folder for the feed requested
	 * 
	 * @param url
	 * @return Returns true/false as to whether the file exists on disk
	 */
	public static boolean isOnDisk(String url) {
		// The cache file name is the decimal url.hashCode(), for example "-1534" for a negative
		// hash. DataThreadDisk reads the same name from its key.
		String key = String.valueOf(url.hashCode());
		String path = Strings.build(App.get().getFilesDir().getAbsolutePath(), "/", key);
		File src = new File(path);
		
		return src.exists();
	}
	
	
	/**
	 * Builds the disk path for the feed requested
	 * 
	 * @param url
	 * @return Returns full path to the disk file, whether or not it exists
	 */
	public static String getDiskPath(String url) {
		String key = String.valueOf(url.hashCode());
		String path = Strings.build(App.get().getFilesDir().getAbsolutePath(), "/", key);
		File src = new File(path);
		
		String srcPath = src.getAbsolutePath();
		return srcPath;
	}
	
	/**
	 * Deletes all feeds from the cache directory
	 */
	public static void clearCache() {
		String path = App.get().getFilesDir().getAbsolutePath();
		File dir = new File(path);

		if (dir.isDirectory()) {
			String[] files = dir.list();

			if (files != null && files.length > 0) {
				for (String file : files) {
					new File(path + "/" + file).delete();
				}
			}

			// The folder itself is deleted last, because File.delete only removes a directory once
			// it is empty.
			dir.delete();
		}
	}
	
	
	public synchronized void getData(final String url,final String type,final OnDataReadyListener onDataReadyListener) {
		getData(url, type, onDataReadyListener, null);
	}
	
	
	/**
	 * Manages the multithreading, timeout, and network availability of the DataAccess object.
	 * Kicks off a thread unless there is an existing one for the requested URL
	 * Checks network availability and runs a timeout check at same time
	 * There are three completion states:  1) success 2) error 3) timeout
	 * 
	 * @param url
	 * @param type
	 * @param onDataReadyListener
	 * @param arg
	 */
	public synchronized void getData(final String url,final String type,final OnDataReadyListener onDataReadyListener, final Object arg) {
		L.e("url", url);
		
		murl = url;
		mtype = type;
		marg = arg;
		mkey = url.hashCode();
		listeners.put(mkey, onDataReadyListener);
		
		// A cached copy is delivered first. DiskCacheListener may then start a network refresh for
		// the same URL.
		if (isOnDisk(murl)) {
			startMonitoring();
			startDiskThread();
		} else {
			getRemoteDataAndMonitor(false);
		}
	}
	
	
	/**
	 * Will always retrieve the remote Feed data although a disk copy may exist
	 */
	public synchronized void getNewFreshData(final String url,final String type,final OnDataReadyListener onDataReadyListener) {
		L.e("url", url);
		
		murl = url;
		mtype = type;
		marg = null;
		mkey = url.hashCode();
		listeners.put(mkey, onDataReadyListener);
		// This bypasses the restriction window. NetworkDataListener resets it once a network
		// result or error arrives.
		isFresh = true;
		getRemoteDataAndMonitor(false);
	}
	
	
	public synchronized void getFreshData(final String url,final String type,final OnDataReadyListener onDataReadyListener) {
		getFreshData(url, type, onDataReadyListener, null);
	}
	
	
	/**
	 * Sends the requested disk file if it exists, otherwise hits the server.
	 * 
	 * Manages the multithreading, timeout, and network availability of the DataAccess object.
	 * Kicks off a thread unless there is a existing one for the requested URL
	 * Checks network availability and runs a timeout check at same time
	 * There are three completion states:  1) success 2) error 3) timeout
	 * 
	 * @param url
	 * @param type
	 * @param onDataReadyListener
	 * @param arg
	 */
	public synchronized void getFreshData(final String url,final String type,final OnDataReadyListener onDataReadyListener, final Object arg) {
		L.e("url", url);
		
		murl = url;
		mtype = type;
		marg = arg;
		mkey = url.hashCode();
		listeners.put(mkey, onDataReadyListener);
		isFresh = true;

		if (isOnDisk(murl)) {
			startMonitoring();
			startDiskThread();
		} else {
			getRemoteDataAndMonitor(false);
		}
	}
	
	
	private void getRemoteDataAndMonitor(boolean fromDisk) {
		// The restriction only applies to refreshes that follow a disk hit. Direct network
		// requests always go out.
		if(fromDisk && !passesRestriction()) {
			return;
		}
		
		if (Utils.isNetworkUp()) {
			startMonitoring();
			startNetworkThread();
		} else {
			showNoNetworkMessage();
			// With no network, the error is delivered at once and the listener is removed, so no
			// later callback reaches it.
			callListenerOnDataError(new Exception("No network connectivity for -> getRemoteDataAndMonitor()"), true);
			shouldMonitor = false;
		}
	}

	
	/**
	 * Returns false if the same URL was fetched from the network too recently.
	 */
	private boolean passesRestriction() {
		if (isFresh || noRestrictions.contains(mtype)) {
			return true;
		}
		
		Long lastTime = networkDataTimestamps.get(murl);
		if (lastTime != null) {
			Date now = new Date();
			
			// For example, a fetch 45 s ago gives 45000 < 60000, so the refresh is skipped.
			if ((now.getTime() - lastTime) < DEFAULT_RESTRICTION) {
				// The listener is dropped so that late callbacks for this request are ignored.
				removeListener();
				DateFormat formatter = DateFormat.getTimeInstance(DateFormat.MEDIUM);
				String feedTimeString = formatter.format(new Date(lastTime));
				String nowString = formatter.format(now);
				String tag = buildLog();
				
				L.w(TAG, "Skipping unnecessary network call [last executed: " +
						feedTimeString + "; now: " + nowString + "] " + tag);
				
				return false;
			}
		}
		
		return true;
	}
	
	
	/** Periodically checks whether the running request has timed out */
	private Runnable monitor = new Runnable() {
		@Override
		public void run() {
			// The loop polls every 5 s, so a timeout is noticed on the first tick after it
			// elapses. With the default 60000 ms that is at about 65 s.
			while (shouldMonitor && !monitorThread.isInterrupted()) {
				Utils.sleep(5 * 1000);
				duration = (System.currentTimeMillis() - start);

				// A delivery removes the listener, and the loop then exits through the else branch
				// instead of reporting a timeout.
				if (duration > timeout && listeners.containsKey(mkey)) {
					String tag = buildLog();
					L.e(TAG, Strings.build("TIMEOUT: occurred for url -> ", tag));
					callListenerOnDataError(new Exception("Network Timeout in DataAccess"), true);
					shouldMonitor = false;
					
					// Suspending notifications only suppresses the toast. The error callback above
					// still fires.
					if (!suspendTimeoutNotifications) {
						handler.post(networkTimeout);
					}
					
					monitorThread.interrupt();
					DataThreadNetwork thread = (DataThreadNetwork) runningNetworkThreads.get(mkey);
					
					if (thread != null) {
						// Removing the entry lets the next request for this URL start a new
						// thread. The old thread keeps running, and its callbacks find no
						// listener.
						runningNetworkThreads.remove(mkey);
					}
					
				} else if (!listeners.containsKey(mkey)) {
					monitorThread.interrupt();
				}
			}
		}
	};
	
	
	private void startMonitoring() {
		shouldMonitor = true;
		start = System.currentTimeMillis();
		monitorThread = ThreadFactory.newLowPriorityThread(monitor, Strings.build(TAG, ".getFeed(): monitor->", mtype));
		monitorThread.start();
	}

	
	/**
	 * When true, the disk delivery removes the listener, so the following network result is not
	 * delivered.
	 */
	public void setSkipNetworkCallbackAfterDisk(boolean skipNetworkCallbackAfterDisk) {
		this.skipNetworkCallbackAfterDisk = skipNetworkCallbackAfterDisk;
	}
	
	
	/**
	 * This replaces the timeout rather than adding to it. The monitor reads the new value on its
	 * next tick.
	 */
	public void extendTImeout(int nMillis) {
		timeout = nMillis;
	}
	
	
	public void setSuspendTimeoutNotifications(boolean suspendTimeoutNotifications) {
		this.suspendTimeoutNotifications = suspendTimeoutNotifications;
	}

	
	/** Show timeout message */
	private Runnable networkTimeout = new Runnable() {
		@Override
		public void run() {
			// The message depends on whichever kind of call was started most recently.
			int resId = isNetworkCall ? R.string.network_timeout : 
				R.string.disk_timeout;
			MoroToast.makeText(resId, Toast.LENGTH_SHORT);
		}
	};

	
	private void showNoNetworkMessage() {
		handler.post(new Runnable() {
			public void run() {
				MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
			}
		});
	}
	
	
	/**
	 * Looks in the threads map to make sure a call of the same type isn't already running.
	 * If one is already running, its run() is invoked directly on the current thread.
	 */
	private void startDiskThread() {
		isNetworkCall = false;
		
		if ( !runningDiskThreads.containsKey(mkey) ) {
			DataThreadDisk threadDisk = ThreadFactory.newThreadDisk(murl, mtype, new DiskCacheListener(), mkey, marg);
			runningDiskThreads.put(mkey, threadDisk);
			threadDisk.start();
			L.d(TAG, Strings.build("Starting thread ", buildLog()));
		} else {
			Thread thread = runningDiskThreads.get(mkey);
			thread.run();
		}
	}


	private void startNetworkThread() {
		L.e("loadingUrl", murl);
		
		isNetworkCall = true;
		
		if ( !runningNetworkThreads.containsKey(mkey) ) {
			DataThreadNetwork threadNetwork = ThreadFactory.newThreadNetwork(murl, mtype, new NetworkDataListener(), mkey, marg);
			runningNetworkThreads.put(mkey, threadNetwork);
			threadNetwork.start();
			L.d(TAG, Strings.build("Starting thread ", buildLog()));
		} else {
			Thread thread = runningNetworkThreads.get(mkey);
			thread.run();
		}
	}

	
	private class DiskCacheListener implements OnDiskCacheListener {
		@Override
		public void onCacheReady(Object metadata, final String url, String type, Integer key, final Object arg) {
			// The disk model is kept so the network result can be compared against it.
			diskData = metadata;
			boolean removeListener = skipNetworkCallbackAfterDisk;
			callListenerOnDataReady(metadata, removeListener);
			runningDiskThreads.remove(key);
			
			L.i(TAG, Strings.build("Transaction Duration (Disk-Data): ", 
					String.valueOf(duration), "ms -> ", buildLog()));
			
			// A non-null arg disables the network refresh after a disk hit.
			if (arg == null && Utils.isNetworkUp()) {
				getRemoteDataAndMonitor(true);
			}
		}
		
		
		@Override
		public void onCacheError(Exception exception, String url, String type, Integer key, final Object arg) {
			if (Utils.isNetworkUp()) {
				// The network request is started from the main looper instead of the disk thread.
				// When offline, no callback fires here, so the listener stays registered until the
				// monitor reports a timeout.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getRemoteDataAndMonitor(false);
					}
				});
			}
		}
	}
	
	
	private class NetworkDataListener implements OnNetworkDataListener {
		@Override
		public void onCacheReady(Object metadata, Integer key, String url, String type, Object arg) {
			// Resetting this makes later disk-triggered refreshes obey the restriction window
			// again.
			isFresh = false;
			callListenerOnDataReady(metadata, true);
			
			L.i(TAG, Strings.build("Transaction Duration (Network-Data): ", 
					String.valueOf(duration), "ms -> ", buildLog()));
			
			runningNetworkThreads.remove(key);
		}
		
		
		@Override
		public void onCacheError(Exception exception, Integer key, String url, String type, Object arg) {
			isFresh = false;
			
			// "Zero Records" is logged only as a warning, but it is still delivered as an error.
			if (exception != null && Utils.isEqual(exception.getMessage(), ZERO_RECORDS)) {
				L.w(TAG, "", exception);
			} else {
				L.e(TAG, "", exception);
			}
			
			callListenerOnDataError(exception, true);
			
			runningNetworkThreads.remove(key);
		}
	}
	
	
	/**
	 * Delivers the data to the registered listener unless it equals the disk model.
	 */
	private void callListenerOnDataReady(Object metadata, boolean shouldRemoveListener) {
		OnDataReadyListener listener = listeners.get(mkey);
		
		if (listener != null) {
			boolean passesBusinessLogicTest = true;	// Success unless we can't confirm that the new model is different from the disk model
			
			// Only the first network result after a disk delivery is compared. Clearing diskData
			// means later results are always delivered.
			if (isNetworkCall && diskData != null) {
				passesBusinessLogicTest = modelsChanged(metadata);
				diskData = null;
			}
			
			if (isNetworkCall) {
				networkDataTimestamps.put(murl, System.currentTimeMillis());
			}
			
			if (isNetworkCall) {
				networkDataTimestamps.put(murl, System.currentTimeMillis());
			}
			
			// When offline, the model is rewritten to local URLs. Metadata that is not an
			// AbstractDataRowModel throws ClassCastException, which is logged, and delivery
			// continues.
			if (!Utils.isNetworkUp()) {
				try {
					UrlUtils.setupLocalUrls((AbstractDataRowModel) metadata);
				} catch (Exception e) {
					// Class cast exception is expected here
					L.e(TAG, e.getMessage());
				}
			}

			if (passesBusinessLogicTest) {
				L.d(TAG, Strings.build("Submitting data callback ", buildLog()));
				listener.onDataReady(metadata);
				// Every overload is called. The three-argument form is only called when an arg was
				// supplied.
				listener.onDataReady(metadata, mtype);
				
				if (marg != null) {
					listener.onDataReady(metadata, mtype, marg);
				}

			} else {
				L.w(TAG, Strings.build("Skipping data callback (new model same as disk model) ", buildLog()));
			}
			
			if (shouldRemoveListener) {
				removeListener();
			}
		} else {
			L.w(TAG, Strings.build("Skipping data callback (listener null)", buildLog()));
		}
		
		// Any delivery ends monitoring. A refresh after a disk hit starts a new monitor thread.
		shouldMonitor = false;
		monitorThread.interrupt();
	}

	
	/**
	 * Only returns false if the last disk model equals the current model. 
	 * 
	 * @param metadata
	 * @return
	 */
	private boolean modelsChanged(Object metadata) {
		boolean modelsChanged = true; // .. Unless below test returns otherwise
		
		// Models are only compared when both are AbstractDataRowModel instances. Any other pair
		// counts as changed and is delivered.
		if (diskData != null && diskData instanceof AbstractDataRowModel) {
			if (metadata instanceof AbstractDataRowModel) {
				AbstractDataRowModel dataModel = (AbstractDataRowModel) metadata;
				AbstractDataRowModel diskModel = (AbstractDataRowModel) diskData;

				modelsChanged = (! dataModel.equals(diskModel));
			}
		}
		
		return modelsChanged;
	}
	
	
	private void removeListener() {
		L.d(TAG, Strings.build("Removing listener ", buildLog()));
		listeners.remove(mkey);
	}
	
	
	private void callListenerOnDataError(Exception exception, boolean shouldRemove) {
		OnDataReadyListener listener = listeners.get(mkey);
		if (listener != null) {
			L.d(TAG, Strings.build("Submitting data error callback", buildLog()));
			listener.onDataError(exception);
			listener.onDataError(exception, mtype);
			
			if (marg != null) {
				listener.onDataError(exception, mtype, marg);
			}
			
			// Get rid of listener.
			if (shouldRemove) {
				removeListener();
			}
		}
		
		shouldMonitor = false;

		// The monitor may never have started, for example when the network is down on the first
		// request.
		if (monitorThread != null) {
			monitorThread.interrupt();
		}
	}

	
	private String getCallTypeString() {
		if (isNetworkCall) {
			return isFresh ? "[network fresh]" : "[network]";
		}
		
		return "[disk]";
	}
	
	
	private String buildLog() {
		// The URL is masked so it never appears in logs.
		return Strings.build(getCallTypeString(), ": ", "type=", mtype, "; url=xxx");
	}
}
