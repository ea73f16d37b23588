package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * A trade of the day in an offline capital account (offline_drcj table): buy or sell, the
 * account name, price, amount and stock code.
 */
public class OfflineTrade {
    public String buyOrSell;
    public String name;
    public String price;
    public String amount;
    public String code;

    public OfflineTrade() {
    }

    public OfflineTrade(String buyOrSell, String name, String price, String amount, String code) {
        this.buyOrSell = buyOrSell;
        this.name = name;
        this.price = price;
        this.amount = amount;
        this.code = code;
    }
}
