/*
 * Dismiss callback for the fragment's popup window. It dismisses the window again only if the
 * fragment still holds a popup that is showing, and otherwise does nothing.
 */
package com.android.dazhihui.ui.screen.stock;

import android.widget.PopupWindow;

final class StockChartPopupDismissListener implements PopupWindow.OnDismissListener {
    final StockChartFragment fragment;

    StockChartPopupDismissListener(StockChartFragment stockChartFragment) {
        this.fragment = stockChartFragment;
    }

    @Override
    public final void onDismiss() {
        if (this.fragment.popupWindow != null && this.fragment.popupWindow.isShowing()) {
            this.fragment.popupWindow.dismiss();
        }
    }
}
