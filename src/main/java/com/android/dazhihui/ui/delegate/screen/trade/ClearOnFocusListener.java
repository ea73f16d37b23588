/*
 * Clears the target editor's infoInput text whenever the watched view gains focus; losing focus
 * leaves the text as it is.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.View;

final class ClearOnFocusListener implements View.OnFocusChangeListener {
    private final EarmarkedEitor target;

    ClearOnFocusListener(EarmarkedEitor editor) {
        this.target = editor;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.target.infoInput.setText("");
        }
    }
}
