// Stand-in for Play services' Logger.
package com.google.android.gms.common.logging;

import android.util.Log;

public class Logger {
    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        // Always logs, unlike the library, which drops messages below the tag's log level.
        Log.d(tag, message);
    }
}
