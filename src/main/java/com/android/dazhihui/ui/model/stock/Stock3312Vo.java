/*
 * Variant of Stock3302Vo whose tag is "ChuangYe", so book volumes are not scaled by the stock's
 * unit, and whose cancelled amounts are formatted with ValueFormatter without unit scaling.
 */
package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.util.ValueFormatter;

public class Stock3312Vo extends Stock3302Vo {

  Stock3312Vo(StockVo stockVo) {
    super(stockVo);
    tag = "ChuangYe";
  }

  @Override
  public String getBuyCancelAmount() {
    if (buyCancelAmount == 0)
      return "--";
    return ValueFormatter.formatText(String.valueOf(buyCancelAmount));
  }

  @Override
  public String getSellCancelAmount() {
    if (sellCancelAmount == 0)
      return "--";
    return ValueFormatter.formatText(String.valueOf(sellCancelAmount));
  }


}
