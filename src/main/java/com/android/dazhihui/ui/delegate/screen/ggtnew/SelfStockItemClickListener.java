package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.Functions;

/**
 * When a saved stock is tapped, its formatted code is put into the code field and the search popup
 * (the code keyboard) is closed.
 */
final class SelfStockItemClickListener implements AdapterView.OnItemClickListener {
    private final GgtEntrustNew activity;

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        GgtEntrustNew ggtEntrustNew = this.activity;
        SelfStock selfStock = ggtEntrustNew.selfStockAdapter.getStock(position);
        // The stock info is cleared even when formatCode returns null, in which case the code
        // field is left unchanged.
        ggtEntrustNew.clearInput();
        String code = Functions.formatCode(selfStock.code);
        if (code != null) {
            if (ggtEntrustNew.keyboardHelper != null) {
                ggtEntrustNew.keyboardHelper.hideKeyboardView();
            }
            ggtEntrustNew.codeEdit.setText(code);
        }
    }

    SelfStockItemClickListener(GgtEntrustNew ggtEntrustNew) {
        this.activity = ggtEntrustNew;
    }
}
