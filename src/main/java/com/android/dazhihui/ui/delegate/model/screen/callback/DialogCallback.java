/*
 * Callback interface whose single method receives a ViewMode value.
 */
package com.android.dazhihui.ui.delegate.model.screen.callback;

import com.android.dazhihui.ui.screen.ViewMode;

public interface DialogCallback {

    void onDialog(ViewMode mDialog);
}
