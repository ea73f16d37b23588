package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

/**
 * The "can't log in?" row of the trade login: shows the popup that offers another server.
 */
final class LoginErrorClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    LoginErrorClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        TradeLogin.showLoginErrorPopup(this.tradeLogin);
    }
}
