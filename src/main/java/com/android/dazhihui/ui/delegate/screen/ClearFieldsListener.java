/*
 * Click handler that resets the login form by calling the screen's clearInputFields; it keeps no
 * state of its own.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class ClearFieldsListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    ClearFieldsListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        this.tradeLogin.clearInputFields();
    }
}
