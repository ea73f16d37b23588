/*
 * Handles a new pick in the account drop-down. It copies the board code (column 0) and account
 * code (column 1) from the chosen row of TradeSession.accountList into the entrust and re-queries
 * the limit price. It then refills the entrust-type spinner with the order type names for that
 * board and market, selecting the first one.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

final class AccountChangeListener
  implements DropDownEditTextView.OnItemChangeListener
{
  final GeneralEntrust entrust;
  
  AccountChangeListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onItemChange(String item, int position)
  {
    // A null item leaves the entrust untouched, so accountList is never indexed without a choice.
    if (item == null) {
      return;
    }
    this.entrust.boardCode = TradeSession.accountList[position][0];
    this.entrust.accountCode = TradeSession.accountList[position][1];
    this.entrust.queryLimitPrice();
    String[] types = TradeSession.getMarketOrderTypeNames(this.entrust.boardCode, this.entrust.marketType);
    ArrayList<String> list = new ArrayList<>();
    int i = 0;
    while (i < types.length)
    {
      list.add(types[i]);
      i += 1;
    }
    this.entrust.entrustTypeSpinner.setDataList(list, 0, false);
  }
}
