/*
 * Fills the order form from a tapped row of the GeneralEntrust extraRows list. The form is reset,
 * the market prefix is set, and the row's code goes into the stock query box.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.util.Functions;

final class GeneralEntrustItemClickListener implements AdapterView.OnItemClickListener {
    private final GeneralEntrust generalEntrust;

    GeneralEntrustItemClickListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        GeneralEntrust entrust = this.generalEntrust;
        String code = entrust.extraRows.get(position)[0];
        // Only six-character codes are taken. Any other row is ignored and the form stays as it
        // was.
        if (code != null && code.length() == 6) {
            entrust.resetForm();
            // Column 3 of the row holds the market number, which TradeSession maps to a prefix.
            entrust.marketPrefix = TradeSession.getMarketPrefix(Functions.parseInt(entrust.extraRows.get(position)[3]));
            // Only when buySellType is 1 is column 2 kept as the account to preset.
            if (entrust.buySellType == 1) {
                entrust.presetAccount = entrust.extraRows.get(position)[2];
            }

            if (!entrust.simpleQuote) {
                entrust.stockQuery.selectedFromList = true;
            }

            entrust.stockQuery.setStockCode(code);
            entrust.stockQuery.setEtSelection(code.length());
        }

    }
}
