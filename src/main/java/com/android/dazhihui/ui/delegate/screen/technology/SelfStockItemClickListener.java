/*
 * Handles a tap on the list backed by selfEntrustAdapter. It looks up the tapped stock, calls
 * resetState on the entrust screen, and records the first two characters of the stock code as
 * marketPrefix. It then feeds the code, with its market prefix removed, into stockQueryView.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.Functions;

final class SelfStockItemClickListener implements AdapterView.OnItemClickListener {
    private final TechnologyEntrust entrust;

    SelfStockItemClickListener(TechnologyEntrust entrust) {
        this.entrust = entrust;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelfStock selfStock = entrust.selfEntrustAdapter.getStock(position);
        entrust.resetState();
        String sStockCode = Functions.removeMarketPrefix(selfStock.code);
        entrust.marketPrefix = selfStock.code.substring(0, 2);
        if (sStockCode != null) {
            // selectedFromList is set before setStockCode, so the flag is already in place when
            // the code arrives.
            if (!entrust.isSpecialBroker) {
                entrust.stockQueryView.selectedFromList = true;
            }
            entrust.stockQueryView.setStockCode(sStockCode);
        }
    }
}
