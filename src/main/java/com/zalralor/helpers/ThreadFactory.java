package com.zalralor.helpers;

import com.zalralor.dataaccess.DataThreadDisk;
import com.zalralor.dataaccess.DataThreadNetwork;
import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.events.OnNetworkDataListener;

/** Makes the app's background threads (not started: the caller starts them). */
public final class ThreadFactory {

	private ThreadFactory() {
	}

	public static Thread newThread(Runnable r, String name) {
		return new Thread(r, name);
	}

	public static Thread newLowPriorityThread(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setPriority(Thread.MIN_PRIORITY);
		return t;
	}

	public static DataThreadDisk newThreadDisk(String url, String type, OnDiskCacheListener listener, Integer key, Object arg) {
		return new DataThreadDisk(url, type, listener, key, arg);
	}

	public static DataThreadNetwork newThreadNetwork(String url, String type, OnNetworkDataListener listener, Integer key, Object arg) {
		return new DataThreadNetwork(url, type, listener, key, arg);
	}
}
