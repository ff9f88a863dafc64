package com.rennetec.library;

import android.content.Context;
import android.util.Log;

/**
 * Log Event Class.
 *
 */

public class Logger {

    /**
     * Log an information message.
     * @param context   context
     * @param logKey    key
     * @param logString info message
     *
     */
    public static int logInfo(Context context, String logKey, String logString) {
        // The context is unused. Output always reaches logcat, so callers check
        // ProximitySettings.debugLogging themselves. Returns the count from android.util.Log.
        return Log.i(logKey, logString);
    }

    /**
     * Log a debug message.
     *
     * @param context   context
     * @param logKey    key
     * @param logString debug message
     *
     */
    public static int logDebug(Context context, String logKey, String logString) {
        // Same contract as logInfo, at debug level.
        return Log.d(logKey, logString);
    }

    /**
     * Log an error message.
     *
     * @param context   context
     * @param logKey    key
     * @param logString error message
     *
     */
    public static int logError(Context context, String logKey, String logString) {
        // Same contract as logInfo, at error level.
        return Log.e(logKey, logString);
    }
}
