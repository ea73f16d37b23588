package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

final class GeneralEntrust$23
  implements TextWatcher
{
  final GeneralEntrust entrust;
  
  GeneralEntrust$23(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final void afterTextChanged(Editable editable) {}
  
  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  /**
   * Price watcher. It records the last valid price, updates the amount, reports timing, and then
   * triggers the quantity query or reset.
   */
  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (!this.entrust.isEntrustTypeVisible())
    {
      String price = this.entrust.priceEdit.getText().toString();
      // "--" is a placeholder shown when there is no price, so it is never stored.
      if ((!TextUtils.isEmpty(price)) && (!price.equals("--")))
      {
        this.entrust.lastPrice = price;
      }
    }
    // Category "1" amounts come from the quantity watcher, so they are not recomputed here.
    if ((TextUtils.isEmpty(this.entrust.tradeCategory)) || (!this.entrust.tradeCategory.equals("1")))
    {
      if ((text.length() != 0) && (!text.toString().equals(".")) && (this.entrust.numEdit.length() != 0))
      {
        String amount = GeneralEntrust.access$8400(this.entrust, text.toString(), this.entrust.numEdit.getText().toString()).toString();
        this.entrust.amountText.setVisibility(0);
        this.entrust.amountText.setText(String.valueOf('¥') + amount);
      }
      else
      {
        this.entrust.amountText.setVisibility(4);
      }
    }
    if (this.entrust.isEntrustTypeVisible()) {
      this.entrust.amountText.setVisibility(4);
    }
    if ((AppConfig.isSecurityPolicy()) && (!TextUtils.isEmpty(text.toString())) && (!text.toString().equals("--"))) {
      TradeTimingManager.getInstance().onEditTextChanged(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
    }
    // Limit-price mode always re-queries. Otherwise a zero price on the buy side resets the form,
    // and any other buy price restarts the price thread.
    if (this.entrust.limitPriceMode)
    {
      this.entrust.queryMaxTradable();
    }
    else if ((this.entrust.buySellType == 0) && (Functions.parseDouble(text.toString()) == 0.0D))
    {
      GeneralEntrust.access$7900(this.entrust);
      this.entrust.resetForm();
    }
    else if (this.entrust.buySellType == 0)
    {
      // Zeroing the counter before setting running restarts its cycle from the beginning.
      this.entrust.priceThread.counter = 0;
      this.entrust.priceThread.running = true;
    }
  }
}
