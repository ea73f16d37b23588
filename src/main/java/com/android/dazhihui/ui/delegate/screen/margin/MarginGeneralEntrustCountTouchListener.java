/*
 * Touching the quantity field expands the chart, shows the quantity keypad, focuses the field and
 * hides the system soft keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class MarginGeneralEntrustCountTouchListener implements View.OnTouchListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustCountTouchListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (entrust.entrustView != null) { entrust.entrustView.expandChart(); }
        if (entrust.quantityKeypad != null) { entrust.quantityKeypad.showKeyboard(); }
        entrust.countInput.requestFocus();
        Functions.hideSoftKeyboard();
        // Returning true consumes the touch, so the field's own touch handling does not run,
        // unlike the code field's listener.
        return true;
    }
}
