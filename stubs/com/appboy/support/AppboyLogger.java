// Stand-in for Braze's (Appboy's) logger.
package com.appboy.support;

import android.util.Log;

public class AppboyLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
