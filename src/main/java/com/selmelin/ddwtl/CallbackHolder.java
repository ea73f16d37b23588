package com.selmelin.ddwtl;

/**
 * Holds a static listener and the current web view activity
 */
public final class CallbackHolder {

    public static interface Listener {
        void onAccept();
        void onReject();
    }

    /**
     * Static slots shared by the whole process; only one listener and one activity are held at a
     * time.
     */
    public static Listener listener;

    public static android.app.Activity activity;
}
