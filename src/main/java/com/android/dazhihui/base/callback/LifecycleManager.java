package com.android.dazhihui.base.callback;

import com.android.dazhihui.callback.LifecycleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the lifecycle callbacks (requests, tasks) of a screen or presenter and hands them the
 * owner's lifecycle: resume starts them again, pause stops them, destroy stops and drops them.
 * A request's onStart lets it go (CachedRequest drops its view and callbacks), so destroy calls it
 * after onStop: an answer, failure or timeout that comes after the owner is gone touches nothing.
 */
public final class LifecycleManager {
    private final List<LifecycleCallback> callbacks = new ArrayList<LifecycleCallback>();

    public final void add(LifecycleCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public final void resume() {
        for (LifecycleCallback callback : new ArrayList<LifecycleCallback>(callbacks)) {
            callback.onStart();
        }
    }

    public final void pause() {
        for (LifecycleCallback callback : new ArrayList<LifecycleCallback>(callbacks)) {
            callback.onStop();
        }
    }

    public final void destroy() {
        pause();
        for (LifecycleCallback callback : new ArrayList<LifecycleCallback>(callbacks)) {
            callback.onStart();
        }
        callbacks.clear();
    }
}
