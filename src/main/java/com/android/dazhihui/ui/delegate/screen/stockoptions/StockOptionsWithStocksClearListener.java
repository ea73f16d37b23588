/*
 * Empties the entry boxes when its view is clicked; clearing the code box also resets stockCode
 * through the code watcher.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.View;

final class StockOptionsWithStocksClearListener implements View.OnClickListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksClearListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onClick(View v) {
        this.entrust.clearInputs();
    }
}
