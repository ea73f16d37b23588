package com.android.dazhihui.ui.delegate.model.query;

/** Ends pending queries. */
public final class QueryHelper {
    private QueryHelper() {
    }

    /** The query is done: its listener hears nothing more (and is no longer held). */
    public static void release(PendingQuery<?> pending) {
        if (pending != null) {
            pending.listener = null;
        }
    }
}
