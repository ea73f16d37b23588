/*
 * Records the selected entrust-type index from the drop-down. In modes 0, 2 and 4, when
 * market-price quantity lookup is supported, it also resets the available-quantity label and
 * refreshes the quote.
 */
package com.android.dazhihui.ui.delegate.screen.margin;


import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;

final class MarginGeneralEntrustDropDownListener implements DropDownEditTextView.OnItemChangeListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustDropDownListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onItemChange(String s, int i) {
        // The index is stored before the null check, so even a null item updates the selection.
        entrust.selectedBranchIndex = i;
        if (s == null) { return; }
        // Modes 1, 3 and 5 only record the index.
        if (entrust.entrustMode == 3 || entrust.entrustMode == 5 || entrust.entrustMode == 1) { return; }
        if ((entrust.entrustMode == 0 || entrust.entrustMode == 2 || entrust.entrustMode == 4)
                && AppConfig.isSupportMarketPriceGetCount()) {
            if (entrust.entrustMode == 2) {
                entrust.availableView.setText("可融_股");
            } else {
                entrust.availableView.setText("可买_股");
            }
            entrust.refreshQuote();
        }
    }
}
