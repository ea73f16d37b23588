package com.android.dazhihui.util;

import android.app.Activity;

/** The colour of the system status bar over an activity (it follows the chosen look face). */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
