/*
 * Marks the agreement as accepted on the first tap of the selection row: it sets the shared agreed
 * flag, shows the checked icon and enables the send button. Nothing here resets agreed, so later
 * taps have no effect.
 */
package com.android.dazhihui.ui.strategy.protocol;

import android.view.View;

import com.android.dazhihui.R;

final class SelectClickListener implements View.OnClickListener {
    final StrategyProtocolScreen screen;

    SelectClickListener(StrategyProtocolScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        if (!screen.agreed) {
            screen.agreed = true;
            screen.selectIcon.setImageResource(R.drawable.check_select);
            screen.sendButton.setEnabled(true);
        }
    }
}
