package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

/**
 * Plain per-security holder of a holding row (name, code, trade market, shares, profit, cost and
 * latest price); every figure is kept as the text received, with no parsing or validation.
 */
public final class DetailItem {
  public String code;
  public String name;
  public String marketType;

  public DetailItem(String name, String code, String marketType, String quantity, String profitRatio, String costPrice, String currentPrice) {
    this.code = code;
    this.name = name;
    this.marketType = marketType;
    this.quantity = quantity;
    this.profitRatio = profitRatio;
    this.costPrice = costPrice;
    this.currentPrice = currentPrice;
  }

  public String currentPrice;
  public String profitRatio;
  public String quantity;
  public String costPrice;
}
