/*
 * Public click listener that only dismisses the fragment's popup window and leaves the stock data
 * and other views unchanged.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

public final class StockChartMenuCloseListener implements View.OnClickListener {
    final StockChartFragment fragment;

    public StockChartMenuCloseListener(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.popupWindow.dismiss();
    }
}
