/*
 * Switches the online-time picker from days to minutes, the mirror of DayModeListener. The current
 * day position is stored in dayProgress and the saved minuteProgress is restored.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.graphics.Color;
import android.view.View;

import com.android.dazhihui.R;

final class MinuteModeListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    MinuteModeListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        // Tapping minutes while already in minutes does nothing.
        if (!this.tradeLogin.isMinuteMode) {
            this.tradeLogin.isMinuteMode = true;
            this.tradeLogin.dayProgress = this.tradeLogin.onlineSeekBar.getProgress();
            this.tradeLogin.onlineUnitText.setText("分钟");
            // The minute scale starts at a fixed 5, matching the 5 + progress the seek-bar
            // listener shows.
            this.tradeLogin.minText.setText("5");
            this.tradeLogin.maxText.setText(this.tradeLogin.maxOnlineMinutes + "");
            this.tradeLogin.todayText.setTextColor(Color.BLACK);
            this.tradeLogin.todayImage.setImageResource(R.drawable.keeplogining_selected);
            this.tradeLogin.daysText.setTextColor(this.tradeLogin.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.tradeLogin.daysImage.setImageResource(R.drawable.keeplogining_unselected);
            // Offsets from 5: with maxOnlineMinutes 120 the max is 115, and progress 0 shows 5
            // minutes.
            this.tradeLogin.onlineSeekBar.setMax(this.tradeLogin.maxOnlineMinutes - 5);
            this.tradeLogin.onlineSeekBar.setProgress(this.tradeLogin.minuteProgress);
        }
    }
}
