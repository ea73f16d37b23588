package com.android.dazhihui.ui.delegate.screen;

import android.view.View;

import com.android.dazhihui.R;

/**
 * Switches the seek bar to minutes, from 5 up to maxMinutes.
 */
final class MinuteModeListener implements View.OnClickListener {
    final TradeLogin tradeLogin;

    MinuteModeListener(TradeLogin tradeLogin) {
        this.tradeLogin = tradeLogin;
    }

    @Override
    public final void onClick(View v) {
        if (!this.tradeLogin.isMinuteMode) {
            this.tradeLogin.isMinuteMode = true;
            // The day position is kept so that going back to days puts the bar where it was.
            this.tradeLogin.dayProgress = this.tradeLogin.onlineTimeSeekBar.getProgress();
            this.tradeLogin.onlineTimeUnit.setText("分钟");
            this.tradeLogin.minValueText.setText("5");
            this.tradeLogin.maxValueText.setText(this.tradeLogin.maxMinutes + "");
            this.tradeLogin.minuteModeText.setTextColor(-16777216);
            this.tradeLogin.minuteModeCheck.setImageResource(R.drawable.keeplogining_selected);
            this.tradeLogin.dayModeText.setTextColor(this.tradeLogin.getResources().getColor(R.color.keeplogining_textcolor_unselected));
            this.tradeLogin.dayModeCheck.setImageResource(R.drawable.keeplogining_unselected);
            // The range is offset by 5, so progress 0 is 5 minutes.
            this.tradeLogin.onlineTimeSeekBar.setMax(this.tradeLogin.maxMinutes - 5);
            this.tradeLogin.onlineTimeSeekBar.setProgress(this.tradeLogin.minuteProgress);
        }
    }
}
