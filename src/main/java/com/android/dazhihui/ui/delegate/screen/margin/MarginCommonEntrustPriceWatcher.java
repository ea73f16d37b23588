/*
 * Recomputes the amount label when the price text changes, then either refreshes the quote at once
 * or re-arms pollState for certain modes.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class MarginCommonEntrustPriceWatcher
  implements TextWatcher
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustPriceWatcher(MarginCommonEntrust entrust)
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
    // An empty price, a lone "." or an empty count hides the amount; unlike the count watcher, the
    // method goes on to the quote step.
    if ((s.length() == 0) || (s.toString().equals(".")) || (entrust.countInput.length() == 0))
    {
      entrust.amountText.setVisibility(View.INVISIBLE);
    }
    else
    {
      String amount = entrust.calculateAmount(s.toString(), entrust.countInput.getText().toString()).toString();
      entrust.amountText.setVisibility(View.VISIBLE);
      entrust.amountText.setText("¥" + amount);
    }
    // With autoQuote set, the quote refreshes on each edit and pollState is left untouched.
    if (entrust.autoQuote)
    {
      entrust.refreshQuote();
      return;
    }
    // Modes 0, 2, 3, 4 and 5 restart the poll counter at zero and mark polling active; mode 1 and
    // any other mode leave pollState as it is.
    if ((entrust.entrustMode == 0) || (entrust.entrustMode == 2) || (entrust.entrustMode == 5) || (entrust.entrustMode == 4) || (entrust.entrustMode == 3))
    {
      entrust.pollState.count = 0;
      entrust.pollState.active = true;
    }
  }
}
