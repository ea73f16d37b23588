/*
 * Loads a tapped self-selected stock into the GeneralEntrust form. The form is reset, the market
 * prefix is taken from the stock's full code, and the code without its prefix goes into the query
 * box.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.Functions;

final class SelfStockItemClickListener implements AdapterView.OnItemClickListener {
    private final GeneralEntrust generalEntrust;

    SelfStockItemClickListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        GeneralEntrust entrust = this.generalEntrust;
        SelfStock stock = entrust.selfEntrustAdapter.getStock(position);
        entrust.resetForm();
        String code = Functions.removeMarketPrefix(stock.code);
        // The prefix is the first two characters of the full code, so that code must be at least
        // two characters long.
        entrust.marketPrefix = stock.code.substring(0, 2);
        if (code != null) {
            // priceChartHelper may be unset. When TradeEntrustMain has set itself as the helper,
            // onShow clears and re-expands its minute chart.
            if (entrust.priceChartHelper != null) {
                entrust.priceChartHelper.onShow();
            }

            // Outside simpleQuote mode, the query is marked as chosen from a list before the code
            // is set.
            if (!entrust.simpleQuote) {
                entrust.stockQuery.selectedFromList = true;
            }

            entrust.stockQuery.setStockCode(code);
        }

    }
}
