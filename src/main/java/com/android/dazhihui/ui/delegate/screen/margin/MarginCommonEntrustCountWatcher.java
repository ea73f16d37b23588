package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Quantity watcher: shows the order amount from price times quantity.
 */
final class MarginCommonEntrustCountWatcher
  implements TextWatcher
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustCountWatcher(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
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
    if ((paramCharSequence.length() == 0) || (this$0.priceInput.length() == 0) || (this$0.priceInput.getText().toString().equals(".")))
    {
      this$0.amountText.setVisibility(4);
      return;
    }
    String amount = this$0.calculateAmount(this$0.priceInput.getText().toString(), paramCharSequence.toString()).toString();
    this$0.amountText.setVisibility(0);
    // The amount is shown prefixed with a yen sign.
    this$0.amountText.setText("¥" + amount);
  }
}
