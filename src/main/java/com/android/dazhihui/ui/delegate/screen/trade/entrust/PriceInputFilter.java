/*
 * Input filter for the price field that caps the integer part at five digits and the decimals at
 * entrust.priceDecimals. Returning "" rejects the typed text, and null accepts it.
 */
package com.android.dazhihui.ui.delegate.screen.trade.entrust;

import android.text.InputFilter;
import android.text.Spanned;

final class PriceInputFilter
  implements InputFilter
{
  final GeneralEntrust entrust;
  
  PriceInputFilter(GeneralEntrust entrust)
  {
    this.entrust = entrust;
  }
  
  @Override
  public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
  {
    int dotIndex = dest.toString().indexOf(".");
    if (dotIndex >= 0) {
      if (dstart <= dotIndex)
      {
        if (dotIndex >= 5) {
          return "";
        }
      }
      else if (dest.length() - dotIndex >= this.entrust.priceDecimals + 1) {
        // Example: with priceDecimals 2 and dest "12.34", 5 − 2 = 3 reaches 3, so a third decimal
        // is refused.
        return "";
      }
    }
    else if ((dstart == 5) && (!source.equals("."))) {
      return "";
    }
    return null;
  }
}
