/*
 * Wraps the form's entrust view, passing stock changes and show events on to it; refresh and chart
 * expansion do nothing.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustView;
import com.android.dazhihui.ui.model.stock.StockVo;

final class MarginGeneralEntrustEntrustListener implements EntrustView {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustEntrustListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onStockChanged(StockVo stock) {
        // There is no null check here, so entrustView must already be set before these calls
        // arrive.
        entrust.entrustView.onStockChanged(stock);
    }

    @Override
    public final void onRefresh() { }

    @Override
    public final void onShow() {
        entrust.entrustView.onShow();
    }

    @Override
    public final void expandChart() { }
}
