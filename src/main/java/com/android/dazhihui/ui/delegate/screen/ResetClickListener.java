/*
 * Reset button handler that clears the form through clearInputFields, the same call
 * ClearFieldsListener makes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    ResetClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        this.tradeLogin.clearInputFields();
    }
}
