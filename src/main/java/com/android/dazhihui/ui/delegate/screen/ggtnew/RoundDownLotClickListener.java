package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

/**
 * Fills the amount field with the full available amount.
 */
final class RoundDownLotClickListener implements View.OnClickListener {
    private final GgtEntrustNew activity;

    @Override
    public final void onClick(View v) {
        GgtEntrustNew entrust = this.activity;
        int amount;
        // A parsed value of 0 leaves the field unchanged.
        if ((amount = NumberUtils.toInt(entrust.availableQty)) != 0) {
            // When buySellType is 1, the amount is used as it is. Otherwise it is rounded down to
            // a multiple of 100, for example 1,250 becomes 1,200.
            if (entrust.buySellType == 1) {
                entrust.numEdit.setText(String.valueOf(amount));
            } else {
                amount = amount / 100 * 100;
                entrust.numEdit.setText(String.valueOf(amount));
            }
            Selection.setSelection(entrust.numEdit.getText(), entrust.numEdit.getText().length());
        }
    }

    RoundDownLotClickListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
