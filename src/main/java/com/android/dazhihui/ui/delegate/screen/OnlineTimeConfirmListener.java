/*
 * Confirm button of the online-time popup. It reads the number the seek bar displays, converts it
 * to minutes, refreshes the online-time view and closes the popup.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

final class OnlineTimeConfirmListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    OnlineTimeConfirmListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        // The chosen value is in minutes or days; it is stored in minutes
        if (this.tradeLogin.isMinuteMode) {
            this.tradeLogin.onlineMinutes = Integer.parseInt(this.tradeLogin.onlineTimeValueText.getText().toString());
        } else {
            // For example, 3 days gives 3 × 24 × 60 = 4320 minutes.
            this.tradeLogin.onlineMinutes = (Integer.parseInt(this.tradeLogin.onlineTimeValueText.getText().toString()) * 24) * 60;
        }
        this.tradeLogin.updateOnlineTimeView();
        this.tradeLogin.onlineTimePopup.dismiss();
    }
}
