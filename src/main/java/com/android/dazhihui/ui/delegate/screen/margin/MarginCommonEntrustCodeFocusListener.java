/*
 * Shows the custom stock-code keyboard when the code field gains focus, and hides it when focus
 * leaves.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;

final class MarginCommonEntrustCodeFocusListener
  implements View.OnFocusChangeListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCodeFocusListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      // keyboardHelper may be null, so each branch checks it first; with no helper, focus changes
      // do nothing.
      if (entrust.keyboardHelper != null)
      {
        entrust.keyboardHelper.showInput();
      }
    }
    else if (entrust.keyboardHelper != null) {
      entrust.keyboardHelper.hideKeyboardView();
    }
  }
}
