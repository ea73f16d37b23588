package com.android.dazhihui.ui.delegate.screen.margin;

import android.view.View;
import android.widget.AdapterView;

/**
 * List-item listener: fills the stock code from column 4 of the chosen row.
 */
final class MarginCommonEntrustCardClickListener
  implements AdapterView.OnItemClickListener
{
  final MarginCommonEntrust entrust;

  MarginCommonEntrustCardClickListener(MarginCommonEntrust entrust)
  {
    this.entrust = entrust;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    String code = entrust.stockRows.get(position)[4];
    // Only six-character codes are accepted; anything else leaves the form untouched.
    if ((code != null) && (code.length() == 6))
    {
      if (entrust.stockCode != null) {
        entrust.clearInputs();
      }
      if (entrust.entrustMode == 1) {
        // Mode 1 also takes the shareholder account from column 9 of the same row.
        entrust.marketCode = entrust.stockRows.get(position)[9];
      }
      entrust.stockInput.setStockCode(code);
      entrust.stockInput.setEtSelection(code.length());
    }
  }
}
