package com.zalralor.framework;

/**
 * A Runnable posted to a handler that its owner can disable before it runs
 * (e.g. when the activity is going away): run() calls execute() only while enabled.
 */
public abstract class StateCheckRunnable implements Runnable {
	private volatile boolean enabled = true;

	public StateCheckRunnable() {
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void run() {
		if (enabled)
			execute();
	}

	public abstract void execute();
}
