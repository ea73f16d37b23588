/*
 * Click handler that asks the login screen for a new verify code through refreshVerifyCode; it
 * keeps no state of its own.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class RefreshVerifyListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    RefreshVerifyListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        this.tradeLogin.refreshVerifyCode();
    }
}
