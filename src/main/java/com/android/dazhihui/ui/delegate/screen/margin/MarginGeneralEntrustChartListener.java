/*
 * Forwards each stock update from the minute-chart handler to the stockChart of the
 * MarginGeneralEntrust passed at construction, setting that StockVo on the chart.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.view.minchart.MinChartHandler;
import com.android.dazhihui.ui.model.stock.StockVo;

final class MarginGeneralEntrustChartListener implements MinChartHandler.MinChartListener {
    private final MarginGeneralEntrust entrust;

    @Override
    public final void onStockUpdated(StockVo stockVo) {
        this.entrust.stockChart.setStockVo(stockVo);
    }

    MarginGeneralEntrustChartListener(MarginGeneralEntrust generalEntrust) {
        this.entrust = generalEntrust;
    }
}
