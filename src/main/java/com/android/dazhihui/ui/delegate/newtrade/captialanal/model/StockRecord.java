package com.android.dazhihui.ui.delegate.newtrade.captialanal.model;

/**
 * One trade of a cleared stock (18812): code, trade type (1026: 1 buy, 2 sell, others dividends
 * and rights), date, price, shares, shares held after it, fee, amount and amount with fee, and
 * the tip shown for it (建仓, 清仓 ...). All kept as the text received.
 */
public final class StockRecord {
    public String stockCode;
    public String tradeType;
    public String tradeDate;
    public String price;
    public String quantity;
    public String positionQuantity;
    public String fee;
    public String extraValue;
    public String amount;
    public String netAmount;
    public String tip;
}
