package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

/**
 * The code keypad follows focus on the stock field: shown when gained, hidden when lost.
 */
final class MarginCommonEntrustCodeFocusListener
  implements View.OnFocusChangeListener
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustCodeFocusListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  @Override
  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      if (this$0.keyboardHelper != null)
      {
        this$0.keyboardHelper.showInput();
      }
    }
    else if (this$0.keyboardHelper != null) {
      this$0.keyboardHelper.hideKeyboardView();
    }
  }
}
