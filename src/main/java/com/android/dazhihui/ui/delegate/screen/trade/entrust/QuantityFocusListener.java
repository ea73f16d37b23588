/*
 * Focus handler for the quantity field. Gaining focus hides the soft keyboard and shows the
 * quick-price keyboard; losing focus hides that keyboard. Under the security policy it also marks
 * the count edit as TradeTimingManager's current edit, or reports its dismissal.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.util.AppConfig;

final class QuantityFocusListener
  implements View.OnFocusChangeListener
{
  final GeneralEntrust entrust;
  
  QuantityFocusListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      this.entrust.hideSoftKeyboard();
      // quickPriceHelper is used without a null check, so it must exist before the field can take
      // focus.
      this.entrust.quickPriceHelper.showKeyboard();
      if (AppConfig.isSecurityPolicy()) {
        TradeTimingManager.getInstance().currentEdit = TradeTimingManager.EditAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT;
      }
    }
    else
    {
      this.entrust.quickPriceHelper.hideKeyboard();
      if (AppConfig.isSecurityPolicy()) {
        TradeTimingManager.getInstance().onEditTextFocusDismissed(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
      }
    }
  }
}
