/*
 * Focus handler for the price field that acts only under the security policy. Gaining focus marks
 * the price edit as TradeTimingManager's current edit, and losing focus reports its dismissal.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.util.AppConfig;

final class PriceFocusListener
  implements View.OnFocusChangeListener
{
  final GeneralEntrust entrust;
  
  PriceFocusListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    if (AppConfig.isSecurityPolicy()) {
      if (!hasFocus) {
        TradeTimingManager.getInstance().onEditTextFocusDismissed(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
      } else {
        TradeTimingManager.getInstance().currentEdit = TradeTimingManager.EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT;
      }
    }
  }
}
