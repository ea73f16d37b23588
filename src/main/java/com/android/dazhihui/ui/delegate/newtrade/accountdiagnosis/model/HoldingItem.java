/*
 * One holding row: security code, display name, a private category, and its account share kept as
 * decimal text.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

public final class HoldingItem {
  public String code;
  public String name;

  public HoldingItem(String code, String name, String category, String ratio) {
    this.code = code;

    this.name = name;
    this.category = category;
    this.ratio = ratio;
  }

  private String category;
  public String ratio;
}
