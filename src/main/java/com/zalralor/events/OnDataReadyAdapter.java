/*
 * Supplies empty bodies for the OnDataReadyListener callbacks, both the success and error variants
 * with and without tag and result, so a subclass overrides only the ones it needs.
 */
package com.zalralor.events;

public class OnDataReadyAdapter implements OnDataReadyListener {

	public void onDataReady(Object obj, String tag) {}
	public void onDataReady(Object obj, String tag, Object result) {}
	public void onDataReady(Object obj) {}
	public void onDataError(Exception ex, String tag) {}
	public void onDataError(Exception ex, String tag, Object result) {}
	public void onDataError(Exception ex) {}
}
