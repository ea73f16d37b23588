package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import java.util.ArrayList;

/**
 * Account selector listener: records the chosen account and lists its market's entrust types.
 */
final class MarginCommonEntrustAccountChangeListener
  implements DropDownEditTextView.OnItemChangeListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustAccountChangeListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onItemChange(String item, int position)
  {
    if (item == null)
    {
      return;
    }
    // position indexes TradeSession.accountList directly, so it must be within that array.
    entrust.accountCode = TradeSession.accountList[position][0];
    entrust.accountName = TradeSession.accountList[position][1];
    // Before loading finishes only the account fields are stored; the entrust types are not
    // listed.
    if (!entrust.loaded)
    {
      return;
    }
    ArrayList<String> list = entrust.entrustTypeNames(entrust.accountCode);
    // The types' spinner is repopulated with the first (the limit price) selected.
    entrust.branchDropDown.setDataList(list, 0, true);
  }
}
