package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.util.Functions;

/**
 * 股票列表中选中股票的监听器
 */
final class MarginStockItemClickListener implements AdapterView.OnItemClickListener {
    private final MarginGeneralEntrust entrust;

    MarginStockItemClickListener(MarginGeneralEntrust entrust) {
        this.entrust = entrust;
    }

    /**
     * 选中股票
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SelfStock stock = entrust.stockList.getStock(position);
        entrust.clearInputs();

        // The code starts with a two-character market prefix, which becomes marketType while the
        // rest goes into the input, e.g. "SH600000" gives "SH" and "600000".
        String result = Functions.removeMarketPrefix(stock.code);
        entrust.marketType = stock.code.substring(0, 2);
        if (result != null) {
            if (entrust.entrustView != null) {
                entrust.entrustView.onShow();
            }
            // Outside quick mode the code is marked as picked from a list, so the search looks it
            // up rather than the input handling it as typed.
            if (!entrust.quickMode) {
                entrust.stockInput.selectedFromList = true;

            }
            entrust.stockInput.setStockCode(result);
        }
    }
}
