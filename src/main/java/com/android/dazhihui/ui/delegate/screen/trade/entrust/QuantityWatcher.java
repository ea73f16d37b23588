/*
 * Keeps the yuan amount label in step with the quantity field. On each change it hides the label
 * when the quantity or price is empty, or the price is just "."; otherwise it computes the amount
 * and shows it prefixed with ¥. Market-price mode always hides it. Under the security policy any
 * non-empty change is reported to TradeTimingManager.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.util.AppConfig;

final class QuantityWatcher
  implements TextWatcher
{
  final GeneralEntrust entrust;
  
  QuantityWatcher(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void afterTextChanged(Editable editable) {}
  
  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // text is the quantity's new content, while the price is read from priceEdit.
    if ((text.length() == 0) || (this.entrust.priceEdit.length() == 0) || (this.entrust.priceEdit.getText().toString().equals(".")))
    {
      this.entrust.tormbText.setVisibility(View.INVISIBLE);
    }
    else
    {
      String amount;
      // Trade category "1" computes the amount from the quantity alone; any other or empty
      // category also passes the price text to calculateAmount.
      if ((!TextUtils.isEmpty(this.entrust.tradeCategory)) && (this.entrust.tradeCategory.equals("1"))) {
        amount = GeneralEntrust.calculateUnitAmount(this.entrust, text.toString()).toString();
      } else {
        amount = GeneralEntrust.calculateAmount(this.entrust, this.entrust.priceEdit.getText().toString(), text.toString()).toString();
      }
      this.entrust.tormbText.setVisibility(View.VISIBLE);
      this.entrust.tormbText.setText(String.valueOf('¥') + amount);
    }
    // This runs after the amount is written, so market-price mode hides the label even when an
    // amount was just set.
    if (this.entrust.isMarketPriceMode()) {
      this.entrust.tormbText.setVisibility(View.INVISIBLE);
    }
    if ((AppConfig.isSecurityPolicy()) && (!TextUtils.isEmpty(text.toString()))) {
      TradeTimingManager.getInstance().onEditTextChanged(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_COUNT_EDITTEXT);
    }
  }
}
