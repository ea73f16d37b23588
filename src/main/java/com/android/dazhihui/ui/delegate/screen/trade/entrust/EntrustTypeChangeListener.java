/*
 * Handles a new entrust-type pick. On the buy side (buySellType 0) it resets the available label
 * to its placeholder and re-queries the maximum tradable quantity. Other sides and a null item do
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import com.android.dazhihui.ui.widget.DropDownEditTextView;

final class EntrustTypeChangeListener
  implements DropDownEditTextView.OnItemChangeListener
{
  final GeneralEntrust entrust;
  
  EntrustTypeChangeListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onItemChange(String item, int position)
  {
    if (item == null) {
      return;
    }
    if (this.entrust.buySellType == 0)
    {
      this.entrust.availableText.setText("可买_股");
      this.entrust.queryMaxTradable();
    }
  }
}
