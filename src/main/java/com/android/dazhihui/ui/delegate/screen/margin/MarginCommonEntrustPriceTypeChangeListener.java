package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.AppConfig;

/**
 * Price-type selector listener: index 0 is a limit order, any other index a market order.
 */
final class MarginCommonEntrustPriceTypeChangeListener
  implements DropDownEditTextView.OnItemChangeListener
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustPriceTypeChangeListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  @Override
  public final void onItemChange(String paramString, int paramInt)
  {
    // The index is stored even when the item text is null.
    this$0.selectedBranchIndex = paramInt;
    if (paramString == null)
    {
      return;
    }
    // Index 0 is limit-price entrust; any other index is a market-price entrust
    if (paramInt == 0)
    {
      this$0.priceInput.setEnabled(true);
      // Modes 0, 2 and 4 show a buy-price hint; every other mode shows a sell-price hint.
      this$0.priceInput.setHint((this$0.entrustMode != 0) && (this$0.entrustMode != 2) && (this$0.entrustMode != 4) ? "卖出价" : "买入价");
      this$0.priceMinusButton.setEnabled(true);
      this$0.pricePlusButton.setEnabled(true);
      this$0.priceMinusLayout.setEnabled(true);
      this$0.pricePlusLayout.setEnabled(true);
      this$0.quoteView1.setEnabled(true);
      this$0.quoteView2.setEnabled(true);
      this$0.quoteView3.setEnabled(true);
      this$0.quoteView4.setEnabled(true);
      this$0.quoteView5.setEnabled(true);
      this$0.quoteView10.setEnabled(true);
      this$0.quoteView9.setEnabled(true);
      this$0.quoteView8.setEnabled(true);
      this$0.quoteView7.setEnabled(true);
      this$0.quoteView6.setEnabled(true);
      // A price saved when switching to market mode is restored first and no quote is requested.
      if (this$0.lastPrice != null)
      {
        this$0.priceInput.setText(this$0.lastPrice);
        return;
      }
      // With flag 8647 and autoQuote on, no refresh is made here, since the price watcher
      // refreshes whenever autoQuote is set.
      if (AppConfig.getFlag() != 8647)
      {
        this$0.refreshQuote();
        return;
      }
      if (!this$0.autoQuote) {
        this$0.refreshQuote();
      }
      return;
    }
    // The typed price is kept unless it is empty or "--", so returning to limit mode can restore
    // it.
    String price = this$0.priceInput.getText().toString();
    if ((price != null) && (!price.equals("")) && (!price.equals("--"))) {
      this$0.lastPrice = price;
    }
    this$0.priceInput.setEnabled(false);
    this$0.priceInput.setText("");
    this$0.priceInput.setHint("市价委托");
    // Modes 1, 3 and 5 leave the available-quantity view as it is.
    if ((this$0.entrustMode != 3) && (this$0.entrustMode != 5) && (this$0.entrustMode != 1))
    {
      // Buy-side modes refresh the quote only when market-price quantity lookup is supported;
      // otherwise availability shows "--".
      if (((this$0.entrustMode == 0) || (this$0.entrustMode == 2) || (this$0.entrustMode == 4)) && (AppConfig.isSupportMarketPriceGetCount())) {
        this$0.refreshQuote();
      } else {
        this$0.availableView.setText("--");
      }
    }
    this$0.priceMinusButton.setEnabled(false);
    this$0.pricePlusButton.setEnabled(false);
    this$0.priceMinusLayout.setEnabled(false);
    this$0.pricePlusLayout.setEnabled(false);
    this$0.quoteView1.setEnabled(false);
    this$0.quoteView2.setEnabled(false);
    this$0.quoteView3.setEnabled(false);
    this$0.quoteView4.setEnabled(false);
    this$0.quoteView5.setEnabled(false);
    this$0.quoteView10.setEnabled(false);
    this$0.quoteView9.setEnabled(false);
    this$0.quoteView8.setEnabled(false);
    this$0.quoteView7.setEnabled(false);
    this$0.quoteView6.setEnabled(false);
  }
}
