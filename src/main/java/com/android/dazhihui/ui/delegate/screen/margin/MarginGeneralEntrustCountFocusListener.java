/*
 * Handles focus changes on the quantity field. Gaining focus prepares input, shows the quantity
 * keypad and marks the quantity field as the trade-timing current edit. Losing focus hides the
 * keypad and reports the end of focus to the timing manager. The timing calls run only when trade
 * timing is supported.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager.EditAction;
import com.android.dazhihui.util.AppConfig;

final class MarginGeneralEntrustCountFocusListener implements View.OnFocusChangeListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustCountFocusListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            entrust.prepareInput();
            // Without a keypad only the focus bookkeeping happens.
            if (entrust.quantityKeypad != null) { entrust.quantityKeypad.showKeyboard(); }
            if (AppConfig.isSupportTradeTiming()) {
                TradeTimingManager.getInstance().currentEdit = EditAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT;
            }
        } else {
            if (entrust.quantityKeypad != null) { entrust.quantityKeypad.hideKeyboard(); }
            if (AppConfig.isSupportTradeTiming()) {
                TradeTimingManager.getInstance().onEditTextFocusDismissed(EditAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
            }
        }
    }
}
