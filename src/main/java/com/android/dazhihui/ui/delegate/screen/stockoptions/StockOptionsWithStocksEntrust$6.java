package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.View;

final class StockOptionsWithStocksEntrust$6 implements View.OnClickListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksEntrust$6(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onClick(View v) {
        this.entrust.clearInputs();
    }
}
