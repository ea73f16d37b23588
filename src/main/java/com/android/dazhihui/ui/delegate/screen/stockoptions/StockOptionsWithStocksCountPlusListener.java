/*
 * Raises the order count by 100 when its image is clicked, but only after the lookup has filled
 * the name box.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.view.View;

import com.android.dazhihui.util.DrawUtils;

final class StockOptionsWithStocksCountPlusListener implements View.OnClickListener {
    final StockOptionsWithStocksEntrust entrust;

    StockOptionsWithStocksCountPlusListener(StockOptionsWithStocksEntrust activity) {
        this.entrust = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!this.entrust.nameInput.getText().toString().equals("")) {
            // An empty count starts at 100 without parsing; otherwise the parsed value grows by
            // 100, so 150 becomes 250.
            if (this.entrust.countInput.getText().toString().equals("")) {
                this.entrust.countInput.setText("100");
                return;
            }
            int count = DrawUtils.parseIntSafe(this.entrust.countInput.getText().toString());
            this.entrust.countInput.setText("" + (count + 100));
        }
    }
}
