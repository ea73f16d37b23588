/*
 * Lowers the order count by one step of 100 when its image is clicked, but only after the lookup
 * has filled the name box.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.View;

import com.android.dazhihui.util.DrawUtils;

final class StockOptionsWithStocksCountMinusListener implements View.OnClickListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksCountMinusListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onClick(View v) {
        int count;
        if (!this.entrust.nameInput.getText().toString().equals("")) {
            // Counts below 100 are left as they are, so the value never goes negative: 250 becomes
            // 150, while 80 stays 80.
            if (!this.entrust.countInput.getText().toString().equals("") && (count = DrawUtils.parseIntSafe(this.entrust.countInput.getText().toString())) >= 100) {
                this.entrust.countInput.setText("" + (count - 100));
            }
        }
    }
}
