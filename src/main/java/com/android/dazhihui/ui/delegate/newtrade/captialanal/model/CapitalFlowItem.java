/*
 * Plain mutable entry for capital flow data, with every value, including amount and ratio, held as
 * a String.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * 资金流向数据项
 */
public final class CapitalFlowItem {
    public String code;
    public String name;
    public String amount;
    public String ratio;
    public String change;
    public String time;

    public CapitalFlowItem() {
    }

    /**
     * Arguments go in with amount before ratio, so swapping those two at a call site compiles
     * silently.
     */
    public CapitalFlowItem(String code, String name, String amount, String ratio, String change, String time) {
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.ratio = ratio;
        this.change = change;
        this.time = time;
    }

}
