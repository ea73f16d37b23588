/*
 * Handles a tap on a detail row by loading that row's stock into the entrust screen. Column 0
 * holds the code, column 2 a shareholder and column 3 a market number that TradeSession turns into
 * marketPrefix. Rows whose code is null or not exactly six characters are ignored.
 */
package com.android.dazhihui.ui.delegate.screen.technology;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.Functions;

final class StockListItemClickListener implements AdapterView.OnItemClickListener {
    private final TechnologyEntrust entrust;

    StockListItemClickListener(TechnologyEntrust entrust) {
        this.entrust = entrust;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String sStockCode = entrust.detailRows.get(position)[0];
        if (sStockCode != null && sStockCode.length() == 6) {
            entrust.resetState();
            entrust.marketPrefix = TradeSession.getMarketPrefix(Functions.parseInt(entrust.detailRows.get(position)[3]));
            // The shareholder is preset only when entrustType is 1.
            if (entrust.entrustType == 1) {
                entrust.presetShareholder = entrust.detailRows.get(position)[2];
            }
            if (!entrust.isSpecialBroker) {
                entrust.stockQueryView.selectedFromList = true;
            }
            entrust.stockQueryView.setStockCode(sStockCode);
            // Puts the cursor after the last character of the code.
            entrust.stockQueryView.setEtSelection(sStockCode.length());
        }
    }
}
