/*
 * Close button of the screen's error popup; it only dismisses errorPopup and changes no other
 * state.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    DismissListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        this.tradeLogin.errorPopup.dismiss();
    }
}
