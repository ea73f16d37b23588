/*
 * Fills the quantity field with a third of the available quantity, rounded down to a multiple of
 * 100, when the button is tapped, then moves the cursor to the end.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

final class ThirdLotClickListener implements View.OnClickListener {
    private final GgtEntrustNew activity;

    @Override
    public final void onClick(View v) {
        GgtEntrustNew entrust = this.activity;
        int amount;
        if ((amount = NumberUtils.toInt(entrust.availableQty)) == 0) {
            return;
        }

        // Integer division comes first, which rounds down: 1,250 / 300 gives 4, then 400.
        amount = amount / 300 * 100;
        entrust.numEdit.setText(String.valueOf(amount));
        Selection.setSelection(entrust.numEdit.getText(), entrust.numEdit.getText().length());
    }

    ThirdLotClickListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
