package com.zalralor.events;

public interface OnNetworkDataListener {

	void onCacheReady(Object metadata, Integer key, String url, String type, Object arg);
	void onCacheError(Exception exception, Integer key, String url, String type, Object arg);
}
