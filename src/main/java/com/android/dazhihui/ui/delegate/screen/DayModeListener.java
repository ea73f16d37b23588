package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;

/**
 * Switches the seek bar to days, from minDays up to maxDays.
 */
final class DayModeListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    DayModeListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        if (this.tradeLogin.isMinuteMode) {
            this.tradeLogin.isMinuteMode = false;
            // The minute position is kept so that going back to minutes puts the bar where it was.
            this.tradeLogin.minuteProgress = this.tradeLogin.onlineTimeSeekBar.getProgress();
            this.tradeLogin.onlineTimeUnit.setText("天");
            this.tradeLogin.minValueText.setText(this.tradeLogin.minDays + "");
            this.tradeLogin.maxValueText.setText(this.tradeLogin.maxDays + "");
            this.tradeLogin.dayModeText.setTextColor(-16777216);
            this.tradeLogin.dayModeCheck.setImageResource(R.drawable.keeplogining_selected);
            this.tradeLogin.minuteModeText.setTextColor(this.tradeLogin.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.tradeLogin.minuteModeCheck.setImageResource(R.drawable.keeplogining_unselected);
            // The range is offset by minDays, so progress 0 is the minimum number of days.
            this.tradeLogin.onlineTimeSeekBar.setMax(this.tradeLogin.maxDays - this.tradeLogin.minDays);
            this.tradeLogin.onlineTimeSeekBar.setProgress(this.tradeLogin.dayProgress);
        }
    }
}
