/*
 * Parallel arrays in which the name at index i goes with the code at index i, from "1" to "8".
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

public final class StockTypes {
    public static final String[] stockTypeNames = new String[]{"无限售流通股", "首发后个人类限售股", "股权激励限售股", "首发后机构类限售股", "高管锁定股", "首发前个人类限售股", "首发前机构类限售股", "非流通股"};
    public static final String[] stockTypeCodes = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};
}
