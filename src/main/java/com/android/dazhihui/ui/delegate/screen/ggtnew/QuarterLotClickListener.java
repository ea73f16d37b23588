package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.text.Selection;
import android.view.View;

import com.android.dazhihui.util.NumberUtils;

/**
 * Fills in a quarter of the available amount, rounded down to a multiple of 100.
 */
final class QuarterLotClickListener implements View.OnClickListener {
    private final GgtEntrustNew activity;

    @Override
    public final void onClick(View ggtEntrustNew) {
        GgtEntrustNew ggtEntrustNew2 = this.activity;
        int d;
        if ((d = NumberUtils.toInt(ggtEntrustNew2.availableQty)) == 0) {
            return;
        }

        // For example 1,250 / 400 = 3, then 3 × 100 = 300. Amounts under 400 give 0, and a zero
        // amount leaves the field unchanged.
        d = d / 400 * 100;
        ggtEntrustNew2.numEdit.setText(String.valueOf(d));
        Selection.setSelection(ggtEntrustNew2.numEdit.getText(), ggtEntrustNew2.numEdit.getText().length());
    }

    QuarterLotClickListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
