/*
 * Copies the quote view's displayed current price into an entry field when clicked, leaving the
 * field alone when there is no price to copy.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

final class CurPriceClickListener implements View.OnClickListener {
    final EditText editText;
    final TechnologyMarketView marketView;

    CurPriceClickListener(TechnologyMarketView technologyMarketView, EditText editText) {
        this.marketView = technologyMarketView;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        String curPrice = this.marketView.curPriceView.getText().toString();
        // "--" is the placeholder TechnologyMarketView shows while no price is known, so it is
        // never copied in.
        if (!TextUtils.isEmpty(curPrice) && !"--".equals(curPrice)) {
            this.editText.setText(curPrice);
        }
    }
}
