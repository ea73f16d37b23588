package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * A stock of an offline (hand-kept) capital account, as the offline_capital table keeps it: the
 * broker account (quanshang) it belongs to, name, code, cost, amount held and available, market
 * type, profit or loss and its deviation.
 */
public class OfflineStock {
    public String quanshangName;
    public String name;
    public String code;
    public String cost;
    public int amount;
    public int availableAmount;
    public int type;
    public String profitOrLoss;
    public String profitOrLossDeviation;
    /** The latest quote and the cost as a number, in the stock's decimal count (profit views). */
    public double latestPrice;
    public double costPrice;
    public int decimalCount = 2;

    public OfflineStock() {
    }

    public OfflineStock(String quanshangName, String name, String code, String cost, int amount,
            int availableAmount, int type, String profitOrLoss, String profitOrLossDeviation) {
        this.quanshangName = quanshangName;
        this.name = name;
        this.code = code;
        this.cost = cost;
        this.amount = amount;
        this.availableAmount = availableAmount;
        this.type = type;
        this.profitOrLoss = profitOrLoss;
        this.profitOrLossDeviation = profitOrLossDeviation;
        try {
            this.costPrice = Double.parseDouble(cost);
        } catch (NumberFormatException | NullPointerException e) {
            this.costPrice = 0;
        }
    }
}
