package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Quantity watcher: shows the order amount from price times quantity.
 */
final class MarginCommonEntrustCountWatcher
  implements TextWatcher
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCountWatcher(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void afterTextChanged(Editable paramEditable) {}
  
  @Override
  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  @Override
  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // The amount is hidden while either input is empty or the price is only ".", which
    // calculateAmount cannot use.
    if ((paramCharSequence.length() == 0) || (entrust.priceInput.length() == 0) || (entrust.priceInput.getText().toString().equals(".")))
    {
      entrust.amountText.setVisibility(4);
      return;
    }
    String amount = entrust.calculateAmount(entrust.priceInput.getText().toString(), paramCharSequence.toString()).toString();
    entrust.amountText.setVisibility(0);
    // The amount is shown prefixed with a yen sign.
    entrust.amountText.setText("¥" + amount);
  }
}
