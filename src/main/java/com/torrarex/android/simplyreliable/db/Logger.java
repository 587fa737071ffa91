package com.torrarex.android.simplyreliable.db;

import android.util.Log;

/**
 * Logging front for the library: d/e go to android.util.Log, getLogger hands out a
 * java.util.logging.Logger for the callers that log with a Level.
 */
public class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static java.util.logging.Logger getLogger(String name) {
        return java.util.logging.Logger.getLogger(name);
    }
}
