/*
 * Passes each stock update from the minute-chart handler on to the GeneralEntrust minute chart, so
 * the chart shows the new StockVo.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.delegate.view.minchart.MinChartHandler;
import com.android.dazhihui.ui.model.stock.StockVo;

final class MinChartStockListener implements MinChartHandler.MinChartListener {
    private final GeneralEntrust generalEntrust;

    MinChartStockListener(GeneralEntrust generalEntrust) {
        this.generalEntrust = generalEntrust;
    }

    @Override
    public final void onStockUpdated(StockVo stockVo) {
        this.generalEntrust.minChart.setStockVo(stockVo);
    }
}
