/*
 * Switches the online-time picker from minutes to days. The seek-bar position is remembered per
 * unit (minuteProgress, dayProgress), so switching back and forth restores each scale where the
 * user left it; MinuteModeListener is the mirror.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.graphics.Color;
import android.view.View;

import com.android.dazhihui.R;

final class DayModeListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    DayModeListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        // Acts only when minutes are selected, so tapping days again keeps the current position.
        if (this.tradeLogin.isMinuteMode) {
            this.tradeLogin.isMinuteMode = false;
            // Saved before setMax below, because lowering the max clamps the current progress.
            this.tradeLogin.minuteProgress = this.tradeLogin.onlineSeekBar.getProgress();
            this.tradeLogin.onlineUnitText.setText("天");
            this.tradeLogin.minText.setText(this.tradeLogin.minOnlineDays + "");
            this.tradeLogin.maxText.setText(this.tradeLogin.maxOnlineDays + "");
            this.tradeLogin.daysText.setTextColor(Color.BLACK);
            this.tradeLogin.daysImage.setImageResource(R.drawable.keeplogining_selected);
            this.tradeLogin.todayText.setTextColor(this.tradeLogin.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.tradeLogin.todayImage.setImageResource(R.drawable.keeplogining_unselected);
            // The bar counts offsets from the minimum: for days 1 to 30 the max is 29, and
            // progress 0 means 1 day.
            this.tradeLogin.onlineSeekBar.setMax(this.tradeLogin.maxOnlineDays - this.tradeLogin.minOnlineDays);
            this.tradeLogin.onlineSeekBar.setProgress(this.tradeLogin.dayProgress);
        }
    }
}
