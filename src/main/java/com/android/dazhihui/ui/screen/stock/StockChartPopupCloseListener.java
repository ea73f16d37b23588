/*
 * Package-private click listener that does nothing but dismiss the fragment's popup window when
 * its view is clicked.
 */
package com.android.dazhihui.ui.screen.stock;

import android.view.View;

final class StockChartPopupCloseListener implements View.OnClickListener {
    final StockChartFragment fragment;

    StockChartPopupCloseListener(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.popupWindow.dismiss();
    }
}
