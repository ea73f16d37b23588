// Stand-in for xUtils' LogUtils (com.lidroid.xutils), which no registry serves: debug logging only.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "xUtils";

    public static void d(String content) {
        Log.d(TAG, String.valueOf(content));
    }
}
