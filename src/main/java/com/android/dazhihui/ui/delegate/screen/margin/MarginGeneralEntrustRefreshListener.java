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
        // Once quotes arrive, polling stops and the fallback list is hidden, so later updates do
        // not bring it back.
        entrust.stockListBackground.setBackground(null);
        entrust.selfStockUpdater.stopPolling();
        entrust.stockListView.setVisibility(View.GONE);
    }

    @Override
    public final void onNoStocks() {
        entrust.stockListView.setVisibility(View.VISIBLE);
    }
}
