package com.android.dazhihui.util;

import android.util.Log;

/**
 * Shared helpers.
 */
public final class Functions {
    private static final String TAG = "Functions";

    private Functions() {
    }

    /**
     * Logs that an exception was caught, with the stack of the place that caught it.
     */
    public static void logException() {
        Log.w(TAG, "exception caught", new Throwable());
    }
}
