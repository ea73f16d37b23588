/*
 * Touching the stock-code field expands the chart, shows the custom input keyboard, moves focus to
 * the code field and hides the system soft keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class MarginGeneralEntrustCodeTouchListener implements View.OnTouchListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustCodeTouchListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (entrust.entrustView != null) { entrust.entrustView.expandChart(); }
        if (entrust.keyboardHelper != null) { entrust.keyboardHelper.showInput(); }
        entrust.stockInput.getmEtCode().requestFocus();
        Functions.hideSoftKeyboard();
        // Returning false leaves the touch unconsumed, so the field's own touch handling still
        // runs.
        return false;
    }
}
