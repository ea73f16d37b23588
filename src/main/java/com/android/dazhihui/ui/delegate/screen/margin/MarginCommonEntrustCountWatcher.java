/*
 * Recomputes the shown order amount whenever the quantity text changes, using the current price;
 * only onTextChanged does any work.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class MarginCommonEntrustCountWatcher
  implements TextWatcher
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCountWatcher(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void afterTextChanged(Editable s) {}
  
  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // An empty count, an empty price or a price of just "." gives no number, so the amount label
    // is hidden instead.
    if ((s.length() == 0) || (entrust.priceInput.length() == 0) || (entrust.priceInput.getText().toString().equals(".")))
    {
      entrust.amountText.setVisibility(View.INVISIBLE);
      return;
    }
    // Price goes first and count second into calculateAmount; the result's string form is shown
    // with a ¥ prefix.
    String amount = entrust.calculateAmount(entrust.priceInput.getText().toString(), s.toString()).toString();
    entrust.amountText.setVisibility(View.VISIBLE);
    entrust.amountText.setText("¥" + amount);
  }
}
