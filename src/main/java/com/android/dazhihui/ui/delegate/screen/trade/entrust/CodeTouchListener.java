/*
 * Touch handler for the stock-code field that expands the chart, shows the custom code keyboard
 * and moves focus to the code edit with the system keyboard hidden.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class CodeTouchListener
  implements View.OnTouchListener
{
  final GeneralEntrust entrust;
  
  CodeTouchListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (this.entrust.priceChartHelper != null) {
      this.entrust.priceChartHelper.expandChart();
    }
    if (this.entrust.codeKeyboard != null) {
      this.entrust.codeKeyboard.showInput();
    }
    this.entrust.stockQuery.getmEtCode().requestFocus();
    Functions.hideSoftKeyboard();
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
