/*
 * Callback interface whose single method receives a boolean result.
 */
package com.android.dazhihui.ui.delegate.model.screen.callback;

public interface BooleanCallback {

    void onResult(boolean flag);
}
