/*
 * Reacts to the stock-code field gaining or losing focus on the margin entrust form. On focus it
 * prepares input, expands the chart and, when trade timing is supported, marks the code field as
 * the current edit. On losing focus it hides the custom keyboard and tells the timing manager that
 * the field's focus ended.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager.EditAction;
import com.android.dazhihui.util.AppConfig;

final class MarginGeneralEntrustCodeFocusListener implements View.OnFocusChangeListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustCodeFocusListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            entrust.prepareInput();
            if (entrust.entrustView != null) { entrust.entrustView.expandChart(); }
            if (AppConfig.isSupportTradeTiming()) {
                TradeTimingManager.getInstance().currentEdit = EditAction.ACTION_KIND_PUTONG_CODE_EDITTEXT;
            }
        } else {
            if (entrust.keyboardHelper != null) { entrust.keyboardHelper.hideKeyboardView(); }
            if (AppConfig.isSupportTradeTiming()) {
                TradeTimingManager.getInstance().onEditTextFocusDismissed(EditAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
            }
        }
    }
}
