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
  final MarginCommonEntrust this$0;

  MarginCommonEntrustAccountChangeListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  @Override
  public final void onItemChange(String paramString, int paramInt)
  {
    if (paramString == null)
    {
      return;
    }
    // paramInt indexes TradeSession.accountList directly, so it must be within that array.
    this$0.accountCode = TradeSession.accountList[paramInt][0];
    this$0.accountName = TradeSession.accountList[paramInt][1];
    // Before loading finishes only the account fields are stored; the entrust types are not
    // listed.
    if (!this$0.loaded)
    {
      return;
    }
    ArrayList<String> list = this$0.entrustTypeNames(this$0.accountCode);
    // The types' spinner is repopulated with the first (the limit price) selected.
    this$0.branchDropDown.setDataList(list, 0, true);
  }
}
