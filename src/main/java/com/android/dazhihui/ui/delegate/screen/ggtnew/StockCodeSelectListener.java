/*
 * Handles a tap on a row of the activity's side list. A five-character code from column 0 of that
 * row is put into the code field, with the cursor at its end.
 */
package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.view.View;
import android.widget.AdapterView;

final class StockCodeSelectListener implements AdapterView.OnItemClickListener {
    private final GgtEntrustNew activity;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        GgtEntrustNew ggtEntrustNew = this.activity;
        String code = ggtEntrustNew.sideRows.get(position)[0];
        // Rows with a null code or a code of any other length are ignored.
        if (code != null && code.length() == 5) {
            // Any pending message with what 0 on quoteHandler is dropped before the input is
            // cleared and the code changes.
            ggtEntrustNew.quoteHandler.removeMessages(0);
            if (ggtEntrustNew.buySellType == 1) {
                // The stock type, column 2 of the row, is copied only when buySellType is 1.
                ggtEntrustNew.accountFilter = ggtEntrustNew.sideRows.get(position)[2];
            }
            ggtEntrustNew.clearInput();
            ggtEntrustNew.codeEdit.setText(code);
            ggtEntrustNew.codeEdit.setSelection(code.length());
        }
    }

    StockCodeSelectListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
