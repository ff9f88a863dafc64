package com.zalralor.events;

public interface OnDataReadyListener {

	void onDataReady(Object obj, String tag);
	void onDataReady(Object obj, String tag, Object result);
	void onDataReady(Object obj);
	void onDataError(Exception ex, String tag);
	void onDataError(Exception ex, String tag, Object result);
	void onDataError(Exception ex);
}
