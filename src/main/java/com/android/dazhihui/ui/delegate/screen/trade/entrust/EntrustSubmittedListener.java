/*
 * Dialog handler that resets the entrust state, empties the price colors, row data and extra rows,
 * hands the emptied lists to the adapter, and then refreshes holdings.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.BaseDialog;

final class EntrustSubmittedListener
  implements BaseDialog.DialogListener
{
  final GeneralEntrust entrust;
  
  EntrustSubmittedListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onListener()
  {
    this.entrust.clearEntrustState();
    this.entrust.priceColors.removeAllElements();
    this.entrust.rowData.removeAllElements();
    this.entrust.extraRows.removeAllElements();
    // The adapter gets the same, now empty, vectors, so the list shows no rows until
    // refreshHoldings runs.
    this.entrust.ccAdapter.setData(this.entrust.rowData, this.entrust.priceColors);
    GeneralEntrust.refreshHoldings(this.entrust);
  }
}
