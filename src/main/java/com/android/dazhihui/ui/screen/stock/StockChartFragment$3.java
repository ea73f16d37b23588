package com.android.dazhihui.ui.screen.stock;

import android.view.View;

/**
 * Closes the fragment's popup window when clicked.
 */
final class StockChartFragment$3 implements View.OnClickListener {
    final StockChartFragment fragment;

    StockChartFragment$3(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.popupWindow.dismiss();
    }
}
