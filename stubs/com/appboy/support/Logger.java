// Stand-in for Braze's (Appboy's) logger, over android.util.Log.
package com.appboy.support;

import android.util.Log;

/**
 * The geofence code's log, over android.util.Log.
 */
public class Logger {

    public static String getTag(Class<?> type) {
        return "Braze " + type.getSimpleName();
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logThrowable(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void logException(String tag, String message, Exception error) {
        Log.e(tag, message, error);
    }
}
