package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

/**
 * Touching the quantity field shows the number keypad instead of the system keyboard.
 */
final class MarginCommonEntrustCountTouchListener
  implements View.OnTouchListener
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustCountTouchListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    if (this$0.quantityKeypad != null) {
      this$0.quantityKeypad.showKeyboard();
    }
    this$0.countInput.requestFocus();
    Functions.hideSoftKeyboard();
    // Returning true consumes the touch, so focus is requested explicitly above.
    return true;
  }
}
