/*
 * Updates the stock list when the quote updater reports. On new quotes it clears the list
 * background, refreshes the list and hides the empty view; when there are no stocks it shows that
 * view again.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockQuoteUpdater;

final class MarginGeneralEntrustRefreshListener implements SelfStockQuoteUpdater.RefreshListener {
    final MarginGeneralEntrust entrust;

    MarginGeneralEntrustRefreshListener(MarginGeneralEntrust activity) {
        entrust = activity;
    }

    @Override
    public final void onStocksUpdated() {
        // Once quotes arrive, the list shows them and the empty sign is hidden.
        entrust.stockListBackground.setBackground(null);
        entrust.stockList.refreshStocks();
        entrust.stockListView.setVisibility(View.GONE);
    }

    @Override
    public final void onNoStocks() {
        // Only visibility changes here; the list contents stay as they were.
        entrust.stockListView.setVisibility(View.VISIBLE);
    }
}
