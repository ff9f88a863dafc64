package com.zalralor.helpers;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A class to prevent click listeners from firing for a period of time
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private final long minimumInterval;
    private Map<View, Long> lastClickMap;

    /**
     * Implement this in your subclass instead of onClick
     *
     * @param v The view that was clicked
     */
    public abstract void onDebouncedClick(View v);

    /**
     * Constructor
     *
     * @param minimumIntervalMsec The minimum allowed time between clicks - any click sooner than this
     *                            after a previous click will be rejected
     */
    public DebouncedOnClickListener(long minimumIntervalMsec) {
        this.minimumInterval = minimumIntervalMsec;
        this.lastClickMap = new WeakHashMap<View, Long>();
    }

    @Override
    public void onClick(View clickedView) {
        // Timestamps are kept per view, so one listener debounces several views independently.
        // Weak keys let those views be garbage collected.
        final Long previousClickTimestamp = lastClickMap.get(clickedView);
        final long currentClickTimestamp = SystemClock.uptimeMillis();
        // Stored even when the click is rejected, so taps closer together than the interval keep
        // being dropped until there is a longer pause.
        lastClickMap.put(clickedView, currentClickTimestamp);
        if (previousClickTimestamp == null || (Math.abs(currentClickTimestamp - previousClickTimestamp) > minimumInterval)) {
            onDebouncedClick(clickedView);
        }
    }
}
