package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Price watcher: updates the amount, then refreshes the quote or restarts polling.
 */
final class MarginCommonEntrustPriceWatcher
  implements TextWatcher
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustPriceWatcher(MarginCommonEntrust entrust)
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
    // The same empty or "." guard as the quantity watcher, with price and quantity swapped.
    if ((paramCharSequence.length() == 0) || (paramCharSequence.toString().equals(".")) || (this$0.countInput.length() == 0))
    {
      this$0.amountText.setVisibility(4);
    }
    else
    {
      String amount = this$0.calculateAmount(paramCharSequence.toString(), this$0.countInput.getText().toString()).toString();
      this$0.amountText.setVisibility(0);
      this$0.amountText.setText("¥" + amount);
    }
    // With autoQuote on, every price edit triggers a quote refresh.
    if (this$0.autoQuote)
    {
      this$0.refreshQuote();
      return;
    }
    // Otherwise, in these modes the poll counter is reset and polling re-armed; mode 1 leaves
    // polling as it is.
    if ((this$0.entrustMode == 0) || (this$0.entrustMode == 2) || (this$0.entrustMode == 5) || (this$0.entrustMode == 4) || (this$0.entrustMode == 3))
    {
      this$0.pollState.count = 0;
      this$0.pollState.active = true;
    }
  }
}
