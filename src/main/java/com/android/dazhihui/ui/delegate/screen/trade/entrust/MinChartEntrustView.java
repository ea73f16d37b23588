package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.model.stock.StockVo;

/**
 * Keeps the minute chart in step with the entrust page. A touched field and refresh need no work
 * here: the large screen shows the chart in its own tab.
 */
final class MinChartEntrustView
  implements EntrustView
{
  final GeneralEntrust entrust;
  
  MinChartEntrustView(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void expandChart() {}
  
  @Override
  public final void onRefresh() {}
  
  @Override
  public final void onShow()
  {
    // Redraws the chart each time the page becomes visible.
    this.entrust.minChart.invalidate();
  }
  
  @Override
  public final void onStockChanged(StockVo stockVo) {
    // The chart follows whichever stock is currently selected.
    this.entrust.minChart.startLoading(stockVo);
  }
}
