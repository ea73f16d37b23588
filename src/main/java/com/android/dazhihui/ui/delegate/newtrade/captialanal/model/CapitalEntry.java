package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * One day of the capital trend chart: its date (yyyyMMdd), the value the line is drawn from
 * (total assets, or the profit to date) and the second value shown beside it (market value of
 * the stocks, or the profit of the day).
 */
public final class CapitalEntry {
    public String date;
    public String mainValue;
    public String subValue;
}
