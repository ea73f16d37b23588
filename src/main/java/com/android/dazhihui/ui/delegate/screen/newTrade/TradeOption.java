/*
 * Holds one shared TradeOption with mutable label, desc and code fields, created when
 * InstanceHolder is first initialized.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

/**
 * 全局共享的单例
 */
public final class TradeOption {
    public String label;

    public String desc;

    public String code;

    private TradeOption() {
    }

    public static final class InstanceHolder {
        private static final TradeOption INSTANCE = new TradeOption();

        public static TradeOption getInstance() {
            return INSTANCE;
        }
    }
}
