package com.android.dazhihui.ui.screen.stock;

import android.widget.PopupWindow;

/**
 * Dismiss listener for the fragment's popup; it closes the window only when it is still showing,
 * so a repeat dismiss does nothing.
 */
final class StockChartFragment$19 implements PopupWindow.OnDismissListener {
    final StockChartFragment fragment;

    StockChartFragment$19(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onDismiss() {
        if (this.fragment.popupWindow != null && this.fragment.popupWindow.isShowing()) {
            this.fragment.popupWindow.dismiss();
        }
    }
}
