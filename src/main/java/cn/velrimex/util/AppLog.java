/*
 * Thin wrapper over Android's Log. Every message gets the marker in front, and output is written
 * only when the shared silent flag is false.
 */
package cn.velrimex.util;

import android.util.Log;

public class AppLog {

    /**
     * Defaults to true, so all five methods do nothing until some caller sets it to false. The
     * field is public, static and mutable, so one change affects logging across the whole app. If
     * it is set to null, unboxing it in any log call throws.
     */
    public static Boolean silent = true;
    /**
     * Prepended to every message so these lines stand out in logcat. Changing it changes every
     * logged line.
     */
    public static String marker = "★";

    public static void logDebug(String tag, String message) {
        if (!silent) {
            Log.d(tag, marker + message);
        }
    }

    public static void logDebugWithThrowable(String tag, String message,
                                             Throwable th) {
        if (!silent) {
            Log.d(tag, marker + message, th);
        }
    }

    public static void logError(String tag, String message) {
        if (!silent) {
            Log.e(tag, marker + message);
        }
    }

    public static void logErrorWithThrowable(String tag, String message,
                                             Throwable th) {
        if (!silent) {
            Log.e(tag, marker + message, th);
        }
    }

    public static void logVerbose(String tag, String message) {
        if (!silent) {
            Log.v(tag, marker + message);
        }
    }
}
