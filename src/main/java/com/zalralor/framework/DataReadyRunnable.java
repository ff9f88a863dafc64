/*
 * Abstract StateCheckRunnable with a volatile data slot, so a value passed to setData on one
 * thread is visible to the thread that runs it.
 */
package com.zalralor.framework;

public abstract class DataReadyRunnable extends StateCheckRunnable {
	protected volatile Object data;
	
	public DataReadyRunnable() {
		super();
	}
	
	public void setData(Object obj) {
		this.data = obj;
	}
}
