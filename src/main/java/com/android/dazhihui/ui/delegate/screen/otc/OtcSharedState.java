/*
 * Holds a static flag and text shared across the whole process, starting as false and null.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

public final class OtcSharedState {
    public static boolean sharedEnabled = false;
    public static String sharedText = null;
}
