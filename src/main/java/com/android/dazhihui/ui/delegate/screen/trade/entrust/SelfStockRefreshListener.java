package com.android.dazhihui.ui.delegate.screen.trade.entrust;

final class SelfStockRefreshListener
  implements SelfStockQuoteUpdater.RefreshListener
{
  final GeneralEntrust entrust;
  
  SelfStockRefreshListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onNoStocks()
  {
    // 0 is View.VISIBLE: the empty hint appears when there are no stocks.
    this.entrust.selfEmptyImage.setVisibility(0);
  }
  
  @Override
  public final void onStocksUpdated()
  {
    // Clears the placeholder background before the list is redrawn. 8 (View.GONE) then removes the
    // hint.
    this.entrust.selfRecycler.setBackground(null);
    this.entrust.selfEntrustAdapter.refreshStocks();
    this.entrust.selfEmptyImage.setVisibility(8);
  }
}
