package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

/**
 * Plain per-security holder; every figure is kept as the text received, with no parsing or
 * validation.
 */
public final class DetailItem {
  public String code;
  public String name;
  public String currency;

  public DetailItem(String code, String name, String costPrice, String marketValue, String profitRatio, String quantity, String currency) {
    this.code = code;
    this.name = name;
    this.costPrice = costPrice;
    this.marketValue = marketValue;
    this.profitRatio = profitRatio;
    this.quantity = quantity;
    this.currency = currency;
  }

  public String marketValue;
  public String profitRatio;
  public String quantity;
  public String costPrice;
}
