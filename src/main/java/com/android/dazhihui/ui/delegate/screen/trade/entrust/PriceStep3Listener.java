/*
 * Quick-fill button that writes the limit value, passed through the shared rounder's roundThird,
 * into the numEdit box.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

final class PriceStep3Listener implements View.OnClickListener {
    private final GeneralEntrust generalEntrust;

    PriceStep3Listener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onClick(View view) {
        GeneralEntrust entrust = this.generalEntrust;
        int lmtPrice = NumberUtils.toInt(entrust.limitValue);
        // A limit that parses to zero leaves numEdit untouched.
        if (lmtPrice != 0) {
            entrust.numEdit.setText("" + entrust.quickPriceHelper.rounder.roundThird(lmtPrice));
            // Moving the selection to the end puts the cursor after the new text, so further
            // typing appends.
            Selection.setSelection(entrust.numEdit.getText(), entrust.numEdit.getText().length());
        }

    }
}
