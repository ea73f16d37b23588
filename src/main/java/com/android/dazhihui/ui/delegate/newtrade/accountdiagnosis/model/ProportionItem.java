/*
 * One chart slice: a key name, a display label, and its share kept as decimal text.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

public final class ProportionItem {
  public String name;
  public String typeName;

  public ProportionItem(String name, String typeName, String proportion) {
    this.name = name;
    this.proportion = proportion;
    this.typeName = typeName;
  }

  public String proportion;
}
