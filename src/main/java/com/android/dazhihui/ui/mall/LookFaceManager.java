package com.android.dazhihui.ui.mall;

/**
 * Tells the trade page in front (one at a time) that it should look at the account's data again,
 * e.g. when the page comes back into view during a trade session.
 */
public final class LookFaceManager {
    public interface LookFaceListener {
        /** The account's data went away (or is to be looked at again): the page asks for it. */
        void onEmptyCallback();

        default void onRefresh() {
            onEmptyCallback();
        }
    }

    private static final LookFaceManager INSTANCE = new LookFaceManager();

    public LookFaceListener listener;

    public static LookFaceManager getInstance() {
        return INSTANCE;
    }

    /** Calls the page's listener; force is kept for callers that refresh regardless of state. */
    public void refresh(boolean force) {
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
