/*
 * Wraps android.util.Log and turns any message, null included, into text with String.valueOf; the
 * one-argument e uses the tag KLog.
 */
package com.seltavex.librarybase.utils;

import android.util.Log;

public class KLog {
    private static final String TAG = "KLog";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
