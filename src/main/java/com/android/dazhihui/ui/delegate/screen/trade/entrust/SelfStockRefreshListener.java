package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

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
    // The empty hint appears when there are no stocks.
    this.entrust.selfEmptyImage.setVisibility(View.VISIBLE);
  }
  
  @Override
  public final void onStocksUpdated()
  {
    // Clears the placeholder background before the list is redrawn, then removes the hint.
    this.entrust.selfRecycler.setBackground(null);
    this.entrust.selfEntrustAdapter.refreshStocks();
    this.entrust.selfEmptyImage.setVisibility(View.GONE);
  }
}
