/*
 * Loads the cached account chosen in the account drop-down. If selectCachedAccount reports no
 * match, the account field is emptied and the login state is recomputed instead.
 */
package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.widget.DropDownEditTextView;

final class AccountSelectListener implements DropDownEditTextView.OnItemChangeListener {
    final TradeLogin tradeLogin;

    AccountSelectListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onItemChange(String text, int index) {
        if (!TradeLogin.selectCachedAccount(this.tradeLogin, text)) {
            this.tradeLogin.accountEdit.clearContent();
            this.tradeLogin.updateLoginState();
        }
    }
}
