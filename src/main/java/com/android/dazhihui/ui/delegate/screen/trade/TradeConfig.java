/*
 * Holds one static, mutable string shared across the process; it starts null.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

public final class TradeConfig {
    public static String sharedText;
}
