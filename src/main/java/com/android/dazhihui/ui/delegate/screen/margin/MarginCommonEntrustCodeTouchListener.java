/*
 * Handles touches on the stock-code field by showing the custom keyboard, focusing the code edit
 * box and hiding the system soft keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class MarginCommonEntrustCodeTouchListener
  implements View.OnTouchListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCodeTouchListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    if (entrust.keyboardHelper != null) {
      entrust.keyboardHelper.showInput();
    }
    entrust.stockInput.getmEtCode().requestFocus();
    Functions.hideSoftKeyboard();
    // Returning false leaves the event unconsumed, so the view's normal touch handling still runs.
    return false;
  }
}
