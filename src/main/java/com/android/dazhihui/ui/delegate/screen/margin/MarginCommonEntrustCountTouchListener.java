/*
 * Touches on the count field show the quantity keypad, move focus to the count input and hide the
 * system soft keyboard.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class MarginCommonEntrustCountTouchListener
  implements View.OnTouchListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCountTouchListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    if (entrust.quantityKeypad != null) {
      entrust.quantityKeypad.showKeyboard();
    }
    entrust.countInput.requestFocus();
    Functions.hideSoftKeyboard();
    // Returning true consumes the touch, so the view's default touch handling does not run.
    return true;
  }
}
