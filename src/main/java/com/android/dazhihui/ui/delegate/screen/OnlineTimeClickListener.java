/*
 * Toggles the keep-online option, where onlineMinutes 0 means off. Turning it on takes the
 * configured maximum online time, saves it, refreshes the view and shows the duration label.
 * Turning it off resets the value to 0, saves it and hides the label.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;

final class OnlineTimeClickListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    OnlineTimeClickListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        if (this.tradeLogin.onlineMinutes == 0) {
            this.tradeLogin.onlineMinutes = AppConfig.getMaxOnlineTime();
            this.tradeLogin.saveOnlineTime();
            this.tradeLogin.updateOnlineTimeView();
            this.tradeLogin.onlineTimeCircle.setImageResource(R.drawable.trade_online_selected);
            // Online time is kept in minutes; a day or more is shown in days
            if (this.tradeLogin.onlineMinutes >= 1440) {
                // Integer division truncates: 2880 minutes shows 2天, and 2000 minutes shows 1天.
                this.tradeLogin.onlineTimeText.setText(String.valueOf(this.tradeLogin.onlineMinutes / 24 / 60) + "天");
            } else {
                this.tradeLogin.onlineTimeText.setText(String.valueOf(this.tradeLogin.onlineMinutes) + "分钟");
            }
            this.tradeLogin.onlineTimeTextLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Zero doubles as the off state, which is exactly what the check above tests.
        this.tradeLogin.onlineMinutes = 0;
        this.tradeLogin.saveOnlineTime();
        this.tradeLogin.onlineTimeCircle.setImageResource(R.drawable.trade_online_not_selected);
        this.tradeLogin.onlineTimeTextLayout.setVisibility(View.GONE);
    }
}
