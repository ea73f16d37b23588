package com.android.dazhihui.ui.delegate.model.query;

import com.android.dazhihui.ui.delegate.model.task.QueryCallback;

/**
 * A query whose answer is still to come: the one who asked sets {@link #listener}, the handler of
 * the answer hands it the result (of type T) or the failure. {@link QueryHelper#release} lets go
 * of the listener once it is done.
 */
public final class PendingQuery<T> {
    public QueryCallback listener;
}
