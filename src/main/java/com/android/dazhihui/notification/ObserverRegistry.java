package com.android.dazhihui.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that want to be told which sub-page to show (a screen index handed on from elsewhere) and
 * when red points change register here while they have a view.
 */
public final class ObserverRegistry {
    private static final List<PageSelectListener> pageListeners = new ArrayList<PageSelectListener>();

    private ObserverRegistry() {
    }

    public interface PageSelectListener {
        /** Asks the page to show its sub-page screenId. */
        void onResultReceived(int screenId, int result);

        /** Tells the page that the red point under key changed; type says which kind. */
        default void onRedPointChanged(String key, int type) {
        }
    }

    public static synchronized void register(PageSelectListener listener) {
        if (!pageListeners.contains(listener)) {
            pageListeners.add(listener);
        }
    }

    public static synchronized void unregister(PageSelectListener listener) {
        pageListeners.remove(listener);
    }
}
