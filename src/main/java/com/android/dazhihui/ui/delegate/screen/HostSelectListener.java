/*
 * From the error popup, opens SelectHostScreen to choose a server and then dismisses the popup,
 * after the activity start has been requested.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Intent;
import android.view.View;

import com.android.dazhihui.ui.screen.stock.SelectHostScreen;

final class HostSelectListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    HostSelectListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        this.tradeLogin.startActivity(new Intent(this.tradeLogin, SelectHostScreen.class));
        this.tradeLogin.errorPopup.dismiss();
    }
}
