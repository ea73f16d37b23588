package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.AdapterView;

/**
 * List-item listener: fills the stock code from column 4 of the chosen row.
 */
final class MarginCommonEntrustCardClickListener
  implements AdapterView.OnItemClickListener
{
  final MarginCommonEntrust this$0;

  MarginCommonEntrustCardClickListener(MarginCommonEntrust entrust)
  {
    this$0 = entrust;
  }

  @Override
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    String code = ((String[])this$0.stockRows.get(paramInt))[4];
    // Only six-character codes are accepted; anything else leaves the form untouched.
    if ((code != null) && (code.length() == 6))
    {
      if (this$0.stockCode != null) {
        this$0.clearInputs();
      }
      if (this$0.entrustMode == 1) {
        // Mode 1 also takes the shareholder account from column 9 of the same row.
        this$0.marketCode = ((String[])this$0.stockRows.get(paramInt))[9];
      }
      this$0.stockInput.setStockCode(code);
      this$0.stockInput.setEtSelection(code.length());
    }
  }
}
