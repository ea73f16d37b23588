/*
 * Touch handler for the quantity field that expands the chart, shows the quick-price keyboard and
 * focuses numEdit with the system keyboard hidden.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.util.Functions;

final class QuantityTouchListener
  implements View.OnTouchListener
{
  final GeneralEntrust entrust;
  
  QuantityTouchListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (this.entrust.priceChartHelper != null) {
      this.entrust.priceChartHelper.expandChart();
    }
    this.entrust.quickPriceHelper.showKeyboard();
    this.entrust.numEdit.requestFocus();
    Functions.hideSoftKeyboard();
    // Returning false lets the field's own touch handling run after this one.
    return false;
  }
}
