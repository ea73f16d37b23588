/*
 * One record with a type number, code, names, count, and arrays of codes, tags and flags. The
 * constructor stores each argument as given, and the arrays are kept by reference.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model;

public final class PositionRecord {
  public int type;
  private String[] tags;
  public String[] codes;
  public String name;
  private String sourceText;
  public boolean[] flags;

  public PositionRecord(int type, String code, String name, String sourceText, String updateTime, String shortName, int count, String[] codes, String[] tags, boolean[] flags) {
    this.type = type;
    this.codes = codes;
    this.name = name;
    this.code = code;
    this.sourceText = sourceText;
    this.updateTime = updateTime;
    this.shortName = shortName;
    this.tags = tags;
    this.count = count;
    this.flags = flags;
  }

  private String updateTime;
  public String code;
  public String shortName;

  public int count;
}
