/*
 * When the drop-down account field is cleared, the soft keyboard is hidden through the screen's
 * keyboard helper, and nothing else changes.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView2;

final class ClearListener implements DropDownEditTextView2.OnClearListener {
    final TradeLogin tradeLogin;

    ClearListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClear() {
        this.tradeLogin.keyboardHelper.hideKeyboard();
    }
}
