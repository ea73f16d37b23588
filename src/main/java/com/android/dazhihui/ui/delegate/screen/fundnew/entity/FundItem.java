package com.android.dazhihui.ui.delegate.screen.fundnew.entity;

/**
 * One row of a fund query (entrusts, deals, dividends): the fund, its amounts, and the
 * "name: value" lines shown when the row is opened.
 */
public class FundItem {
    public String stockCode;   // 1090
    public String stockName;   // 1091
    public String amount;
    public String price;
    public String balance;
    public String netValue;
    public String rate;
    public String extra;
    public String summary;     // 1026
    /** "name:  value" of each column of the row. */
    public String[] detailValues;
    /** "name  value" of each item field of the row. */
    public String[] detailItems;
    public boolean selected;
}
