package com.rennetec.library;

// Retry delays (minutes) after a failed application data or geofence download: doubled on each failure
public class UpdateScheduler {
    private static long retryDelay = 1;

    public static synchronized void resetRetryDelay() { retryDelay = 1; }

    public static synchronized long getRetryDelay() { return retryDelay; }

    public static synchronized long nextRetryDelay() {
        long delay = retryDelay;
        reschedule();
        return delay;
    }

    public static synchronized void reschedule() {
        retryDelay = Math.min(retryDelay * 2, 60);
    }
}
