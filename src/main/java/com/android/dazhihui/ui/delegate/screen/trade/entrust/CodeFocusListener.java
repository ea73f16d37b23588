/*
 * Focus handler for the stock-code field. Gaining focus hides the soft keyboard and expands the
 * price chart if one exists; losing focus hides the custom code keyboard. Under the security
 * policy it also marks the code edit as TradeTimingManager's current edit, or reports that focus
 * left it.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.util.AppConfig;

final class CodeFocusListener
  implements View.OnFocusChangeListener
{
  final GeneralEntrust entrust;
  
  CodeFocusListener(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    if (hasFocus)
    {
      this.entrust.hideSoftKeyboard();
      if (this.entrust.priceChartHelper != null) {
        this.entrust.priceChartHelper.expandChart();
      }
      if (AppConfig.isSecurityPolicy()) {
        TradeTimingManager.getInstance().currentEdit = TradeTimingManager.EditAction.ACTION_KIND_PUTONG_CODE_EDITTEXT;
      }
    }
    else
    {
      // The custom keyboard can be null here, so it is checked before use.
      if (this.entrust.codeKeyboard != null) {
        this.entrust.codeKeyboard.hideKeyboardView();
      }
      if (AppConfig.isSecurityPolicy()) {
        TradeTimingManager.getInstance().onEditTextFocusDismissed(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_CODE_EDITTEXT);
      }
    }
  }
}
