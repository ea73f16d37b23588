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
        MarginGeneralEntrust entrust = this.entrust;
        SelfStock stock = entrust.stockList.getStock(position);
        entrust.hideStockList();

        // The code starts with a two-character market prefix, which becomes marketCode while the
        // rest goes into the input, e.g. "SH600000" gives "SH" and "600000".
        String result = Functions.removeMarketPrefix(stock.code);
        entrust.marketCode = stock.code.substring(0, 2);
        if (result != null) {
            if (entrust.callback != null) {
                entrust.callback.onStockChanged();
            }
            // Outside panel mode the input is told to skip watching, so setting the code here is
            // not handled as a user edit.
            if (!entrust.isPanelMode) {
                entrust.stockInput.suppressWatch = true;

            }
            entrust.stockInput.setStockCode(result);
        }
    }
}
