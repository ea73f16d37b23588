package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

/**
 * The number keypad follows focus on the quantity field.
 */
final class MarginCommonEntrustCountFocusListener
  implements View.OnFocusChangeListener
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustCountFocusListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  @Override
  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      if (this$0.quantityKeypad != null)
      {
        this$0.quantityKeypad.showKeyboard();
      }
    }
    else if (this$0.quantityKeypad != null) {
      this$0.quantityKeypad.hideKeyboard();
    }
  }
}
