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
    public final void onClick(View ggtEntrustNew) {
        GgtEntrustNew ggtEntrustNew2 = this.activity;
        int d;
        // A parsed value of 0 leaves the field unchanged.
        if ((d = NumberUtils.toInt(ggtEntrustNew2.availableQty)) != 0) {
            // When entrustType is 1, the amount is used as it is. Otherwise it is rounded down to
            // a multiple of 100, for example 1,250 becomes 1,200.
            if (ggtEntrustNew2.buySellType == 1) {
                ggtEntrustNew2.numEdit.setText(String.valueOf(d));
            } else {
                d = d / 100 * 100;
                ggtEntrustNew2.numEdit.setText(String.valueOf(d));
            }
            Selection.setSelection(ggtEntrustNew2.numEdit.getText(), ggtEntrustNew2.numEdit.getText().length());
        }
    }

    RoundDownLotClickListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
