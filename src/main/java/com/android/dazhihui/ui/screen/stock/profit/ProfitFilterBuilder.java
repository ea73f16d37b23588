/*
 * A single shared holder of profit-list display flags, created lazily by getInstance behind a
 * private constructor. Each setter writes its field and returns the static instance, so calls
 * chain off getInstance(). selectedFilter is a separate static value.
 */
package com.android.dazhihui.ui.screen.stock.profit;

public final class ProfitFilterBuilder {
  public boolean includeSuspended;
  boolean includeDelisted;
  private String sortField;
  public boolean showPercent = false;
  boolean showProfitOnly;
  private static ProfitFilterBuilder instance;
  public static String selectedFilter;

  public static ProfitFilterBuilder getInstance() {
    if (instance == null) {
      instance = new ProfitFilterBuilder();
    }
    return instance;
  }

  public final ProfitFilterBuilder setIncludeSuspended(boolean includeSuspended) {
    this.includeSuspended = includeSuspended;
    // Returns instance rather than this. They are the same object, because the constructor is
    // private and only getInstance creates one.
    return instance;
  }

  public final ProfitFilterBuilder setSortField(String sortField) {
    this.sortField = sortField;
    return instance;
  }


  public final ProfitFilterBuilder setIncludeDelisted(boolean includeDelisted) {
    this.includeDelisted = includeDelisted;
    return instance;
  }

  public final ProfitFilterBuilder setShowProfitOnly(boolean showProfitOnly) {
    this.showProfitOnly = showProfitOnly;
    return instance;
  }

  public final ProfitFilterBuilder setShowPercent(boolean showPercent) {
    this.showPercent = showPercent;
    return instance;
  }

  private ProfitFilterBuilder() {
  }
}
