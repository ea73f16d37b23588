/*
 * Reacts to the price-type dropdown. Index 0 enables price entry, the plus/minus steppers and the
 * ten quote views, while any other index disables them all and blanks the price. On a switch away
 * from index 0 the typed price is kept in lastPrice, and it is put back on the switch to index 0
 * so it need not be retyped.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;

final class MarginCommonEntrustPriceTypeChangeListener
  implements DropDownEditTextView.OnItemChangeListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustPriceTypeChangeListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onItemChange(String item, int position)
  {
    // The index is stored even when item is null, before the null check returns.
    entrust.selectedBranchIndex = position;
    if (item == null)
    {
      return;
    }
    // Index 0 is limit-price entrust; any other index is a market-price entrust
    if (position == 0)
    {
      entrust.priceInput.setEnabled(true);
      // Modes 0, 2 and 4 get the buy-price hint; every other mode gets the sell-price hint.
      entrust.priceInput.setHint((entrust.entrustMode != 0) && (entrust.entrustMode != 2) && (entrust.entrustMode != 4) ? "卖出价" : "买入价");
      entrust.priceMinusButton.setEnabled(true);
      entrust.pricePlusButton.setEnabled(true);
      entrust.priceMinusLayout.setEnabled(true);
      entrust.pricePlusLayout.setEnabled(true);
      entrust.quoteView1.setEnabled(true);
      entrust.quoteView2.setEnabled(true);
      entrust.quoteView3.setEnabled(true);
      entrust.quoteView4.setEnabled(true);
      entrust.quoteView5.setEnabled(true);
      entrust.quoteView10.setEnabled(true);
      entrust.quoteView9.setEnabled(true);
      entrust.quoteView8.setEnabled(true);
      entrust.quoteView7.setEnabled(true);
      entrust.quoteView6.setEnabled(true);
      // A price saved by an earlier switch takes priority over fetching a quote.
      if (entrust.lastPrice != null)
      {
        entrust.priceInput.setText(entrust.lastPrice);
        return;
      }
      // With no saved price the quote is refreshed, except when the flag is 8647 and autoQuote is
      // set, where no refresh happens.
      if (AppConfig.getFlag() != 8647)
      {
        entrust.refreshQuote();
        return;
      }
      if (!entrust.autoQuote) {
        entrust.refreshQuote();
      }
      return;
    }
    String price = entrust.priceInput.getText().toString();
    // Empty and "--" values are not saved, so a placeholder never overwrites a real saved price.
    if ((price != null) && (!price.equals("")) && (!price.equals("--"))) {
      entrust.lastPrice = price;
    }
    entrust.priceInput.setEnabled(false);
    entrust.priceInput.setText("");
    entrust.priceInput.setHint("市价委托");
    // Modes 1, 3 and 5 leave the available view alone; modes 0, 2 and 4 refresh the quote when the
    // config supports counts at market price, and every other case shows "--".
    if ((entrust.entrustMode != 3) && (entrust.entrustMode != 5) && (entrust.entrustMode != 1))
    {
      if (((entrust.entrustMode == 0) || (entrust.entrustMode == 2) || (entrust.entrustMode == 4)) && (AppConfig.isSupportMarketPriceGetCount())) {
        entrust.refreshQuote();
      } else {
        entrust.availableView.setText("--");
      }
    }
    entrust.priceMinusButton.setEnabled(false);
    entrust.pricePlusButton.setEnabled(false);
    entrust.priceMinusLayout.setEnabled(false);
    entrust.pricePlusLayout.setEnabled(false);
    entrust.quoteView1.setEnabled(false);
    entrust.quoteView2.setEnabled(false);
    entrust.quoteView3.setEnabled(false);
    entrust.quoteView4.setEnabled(false);
    entrust.quoteView5.setEnabled(false);
    entrust.quoteView10.setEnabled(false);
    entrust.quoteView9.setEnabled(false);
    entrust.quoteView8.setEnabled(false);
    entrust.quoteView7.setEnabled(false);
    entrust.quoteView6.setEnabled(false);
  }
}
