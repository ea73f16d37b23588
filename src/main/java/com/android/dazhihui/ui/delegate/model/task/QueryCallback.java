package com.android.dazhihui.ui.delegate.model.task;

import com.android.dazhihui.network.request.ResponseListener;

/**
 * Gets the value a {@link RequestTask} made, or hears that its request failed.
 */
public interface QueryCallback extends ResponseListener {
    void onResult(Object result);
}
