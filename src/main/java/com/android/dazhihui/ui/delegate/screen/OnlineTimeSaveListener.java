/*
 * Opens the online-time popup through TradeLogin.showOnlineTimePopup, passing the current
 * onlineMinutes value.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class OnlineTimeSaveListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    OnlineTimeSaveListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        TradeLogin.showOnlineTimePopup(this.tradeLogin, this.tradeLogin.onlineMinutes);
    }
}
