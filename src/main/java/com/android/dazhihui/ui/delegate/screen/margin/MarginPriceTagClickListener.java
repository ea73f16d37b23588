/*
 * Click handler that copies the price shown in a tagged label into the entrust screen's price
 * input.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.TextView;

/**
 * 价格标签的点击监听器
 */
final class MarginPriceTagClickListener implements View.OnClickListener {
    private final MarginGeneralEntrust entrust;

    MarginPriceTagClickListener(MarginGeneralEntrust entrust) {
        this.entrust = entrust;
    }

    /**
     * 根据所选的标签显示对应的价格
     */
    @Override
    public final void onClick(View v) {
        // The clicked view carries the TextView that holds the price as its tag. A "--" text means
        // there is no price, and the input is left as it was.
        TextView view = (TextView) v.getTag();
        if (!"--".equals(view.getText())) {
            entrust.priceInput.setText(view.getText().toString());
        }
    }
}
