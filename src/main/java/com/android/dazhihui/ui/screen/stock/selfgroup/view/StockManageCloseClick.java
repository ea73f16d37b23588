/*
 * Close button handler for SelfGroupStockManage that finishes the activity and applies none of the
 * checkbox changes.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.view.View;

final class StockManageCloseClick implements View.OnClickListener {
    private final SelfGroupStockManage activity;

    StockManageCloseClick(SelfGroupStockManage activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
