/*
 * Copies the price text of a tapped label into the price box. The clicked view carries that
 * label's TextView as its tag.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;
import android.widget.TextView;

final class TagTextClickListener implements View.OnClickListener {
    private final GeneralEntrust generalEntrust;

    TagTextClickListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onClick(View view) {
        GeneralEntrust entrust = this.generalEntrust;
        TextView tag = (TextView) view.getTag();
        // A label that reads -- holds no price and is skipped.
        if (!"--".equals(tag.getText())) {
            entrust.priceEdit.setText(tag.getText().toString());
        }

    }
}
