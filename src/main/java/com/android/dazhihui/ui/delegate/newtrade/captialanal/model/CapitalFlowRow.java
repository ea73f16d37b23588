/*
 * Same six String fields as the item class, time first; all start null.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * 资金流向数据行
 */
public final class CapitalFlowRow {
    public String time;
    public String code;
    public String name;
    public String ratio;
    public String amount;
    public String change;
}
