/*
 * Fills the quantity field with half of the available quantity, rounded down to a multiple of 100,
 * when the button is tapped, then moves the cursor to the end.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

final class HalfLotClickListener implements View.OnClickListener {
    private final GgtEntrustNew activity;

    @Override
    public final void onClick(View v) {
        GgtEntrustNew entrust = this.activity;
        int amount;
        if ((amount = NumberUtils.toInt(entrust.availableQty)) == 0) {
            return;
        }

        // Dividing by 200 before multiplying by 100 gives the rounding down: 1,250 gives 6, then
        // 600.
        amount = amount / 200 * 100;
        entrust.numEdit.setText(String.valueOf(amount));
        Selection.setSelection(entrust.numEdit.getText(), entrust.numEdit.getText().length());
    }

    HalfLotClickListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
