/*
 * Variant of Stock3305Vo that formats each decoded volume with ValueFormatter.formatLong instead
 * of PriceFormatter2.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.ValueFormatter;

public class Stock3315Vo extends Stock3305Vo {
  protected String tag = "KeChuang";

  public Stock3315Vo() {
    tag = "ChuangYe";
  }

  @Override
  protected void fillVol(Stock3305Vo data, String vols[]) {
    for (int i = 0; i < data.count; i++)
      vols[i] = ValueFormatter.formatLong(data.vol[i]);
  }
}
