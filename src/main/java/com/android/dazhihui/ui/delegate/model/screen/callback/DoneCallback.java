/*
 * Callback interface with one method, onDone, which takes no arguments.
 */
package com.android.dazhihui.ui.delegate.model.screen.callback;

public interface DoneCallback {

    void onDone();
}
