/*
 * Callback that finish runs after loading is hidden.
 */
package com.android.dazhihui.callback;

public interface CompleteCallback {

    void onComplete();

}
