/*
 * Reports focus changes on the price field to the trade-timing manager: gaining focus marks price
 * as the current edit, and losing it reports the dismissal. When trade timing is unsupported the
 * listener does nothing, and it never shows or hides a keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.ui.delegate.timing.TradeTimingManager.EditAction;
import com.android.dazhihui.util.AppConfig;

final class MarginGeneralEntrustPriceFocusListener implements View.OnFocusChangeListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustPriceFocusListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (AppConfig.isSupportTradeTiming()) {
            if (!hasFocus) {
                TradeTimingManager.getInstance().onEditTextFocusDismissed(EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
            } else {
                TradeTimingManager.getInstance().currentEdit = EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT;
            }
        }
    }
}
