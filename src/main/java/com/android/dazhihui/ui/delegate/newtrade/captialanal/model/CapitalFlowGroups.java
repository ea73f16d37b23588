/*
 * Five static lists of capital flow items, shared process-wide; none is created here, so each
 * stays null until assigned.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

import java.util.List;

/**
 * 资金流向分组数据
 */
public final class CapitalFlowGroups {
    public static List<CapitalFlowItem> primaryItems;
    public static List<CapitalFlowItem> secondaryItems;
    public static List<CapitalFlowItem> tertiaryItems;
    public static List<CapitalFlowItem> quaternaryItems;
    public static List<CapitalFlowItem> quinaryItems;
}
