/*
 * Login button handler; it only calls attemptLogin, the same method the keyboard's done action
 * triggers.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    LoginClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        this.tradeLogin.attemptLogin();
    }
}
