package com.android.dazhihui.ui.delegate.screen;

import android.widget.SeekBar;

/**
 * Shows the value chosen on the seek bar in the current unit.
 */
final class OnlineSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final TradeLogin tradeLogin;

    OnlineSeekBarListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is an offset from the lowest value: 5 minutes or the minimum number of days
        this.tradeLogin.onlineTimeValueText.setText(String.valueOf(this.tradeLogin.isMinuteMode ? 5 + progress : this.tradeLogin.minOnlineDays + progress));
    }
}
