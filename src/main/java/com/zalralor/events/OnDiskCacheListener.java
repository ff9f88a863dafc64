package com.zalralor.events;

public interface OnDiskCacheListener {

	void onCacheReady(Object metadata, String url, String type, Integer key, Object arg);
	void onCacheError(Exception exception, String url, String type, Integer key, Object arg);
}
