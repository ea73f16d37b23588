/*
 * Moves focus to the target editor's infoInput on any touch of the watched view, then returns
 * false so the touch is not consumed.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.view.MotionEvent;
import android.view.View;

final class FocusOnTouchListener implements View.OnTouchListener {
    private final EarmarkedEitor target;

    FocusOnTouchListener(EarmarkedEitor editor) {
        this.target = editor;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.target.infoInput.requestFocus();
        return false;
    }
}
