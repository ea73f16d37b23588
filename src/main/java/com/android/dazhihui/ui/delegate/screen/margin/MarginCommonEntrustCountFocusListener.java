/*
 * Shows the quantity keypad when the count field gains focus, and hides it when focus is lost.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

final class MarginCommonEntrustCountFocusListener
  implements View.OnFocusChangeListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCountFocusListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      // quantityKeypad may be null; then neither branch acts and focus changes do nothing.
      if (entrust.quantityKeypad != null)
      {
        entrust.quantityKeypad.showKeyboard();
      }
    }
    else if (entrust.quantityKeypad != null) {
      entrust.quantityKeypad.hideKeyboard();
    }
  }
}
