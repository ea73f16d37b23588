package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.android.dazhihui.ui.delegate.timing.TradeTimingManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

final class PriceWatcher
  implements TextWatcher
{
  final GeneralEntrust entrust;
  
  PriceWatcher(GeneralEntrust entrust)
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
    if (!this.entrust.isMarketPriceMode())
    {
      String price = this.entrust.priceEdit.getText().toString();
      // "--" is a placeholder shown when there is no price, so it is never stored.
      if ((!TextUtils.isEmpty(price)) && (!price.equals("--")))
      {
        this.entrust.pendingPrice = price;
      }
    }
    // Category "1" amounts come from the quantity watcher, so they are not recomputed here.
    if ((TextUtils.isEmpty(this.entrust.tradeCategory)) || (!this.entrust.tradeCategory.equals("1")))
    {
      if ((text.length() != 0) && (!text.toString().equals(".")) && (this.entrust.numEdit.length() != 0))
      {
        String amount = GeneralEntrust.calculateAmount(this.entrust, text.toString(), this.entrust.numEdit.getText().toString()).toString();
        this.entrust.tormbText.setVisibility(View.VISIBLE);
        this.entrust.tormbText.setText(String.valueOf('¥') + amount);
      }
      else
      {
        this.entrust.tormbText.setVisibility(View.INVISIBLE);
      }
    }
    if (this.entrust.isMarketPriceMode()) {
      this.entrust.tormbText.setVisibility(View.INVISIBLE);
    }
    if ((AppConfig.isSecurityPolicy()) && (!TextUtils.isEmpty(text.toString())) && (!text.toString().equals("--"))) {
      TradeTimingManager.getInstance().onEditTextChanged(TradeTimingManager.EditAction.ACTION_KIND_PUTONG_PRICE_EDITTEXT);
    }
    // A protective limit price (market mode) always re-queries. Otherwise a zero price on the buy
    // side clears the maximum and shows it again, and any other buy price, or the price the
    // stock's first quote fills in on either side, restarts the price thread.
    if (this.entrust.isMarketPriceMode())
    {
      this.entrust.queryMaxTradable();
    }
    else if ((this.entrust.buySellType == 0) && (Functions.parseDouble(text.toString()) == 0.0D))
    {
      GeneralEntrust.clearAvailableCount(this.entrust);
      this.entrust.refreshAvailableText();
    }
    else if ((this.entrust.buySellType == 0) || (this.entrust.autoFillPrice))
    {
      // Zeroing the counter before setting the flag restarts its cycle from the beginning.
      this.entrust.priceThread.queryTicks = 0;
      this.entrust.priceThread.queryPending = true;
    }
  }
}
