/*
 * Holds a named, versioned list of stock groups, each with its stock codes and helpers that test
 * or join them.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.data;

import java.util.List;

public final class SelfGroupList {

  String name;
  int version;
  public List<SelfGroup> groups;

  public static final class SelfGroup {

    public int position;
    public long id;
    public String name;
    public List<String> codes;
    public String groupCode;
    public int stockCount;
    public long updateTime;

    public final boolean containsStock(String code) {
      // Null or empty codes return false before contains is called.
      return this.codes == null || this.codes.isEmpty() ? false : this.codes.contains(code);
    }

    public final String joinStocks() {
      // Joins the codes with commas and no trailing comma, so ["A","B"] gives "A,B". Null or empty
      // codes give an empty string.
      StringBuilder builder = new StringBuilder();
      if (this.codes != null) {
        for (int i = 0; i < this.codes.size(); ++i) {
          builder.append(this.codes.get(i));
          if (i != this.codes.size() - 1) {
            builder.append(",");
          }
        }
      }

      return builder.toString();
    }
  }
}
