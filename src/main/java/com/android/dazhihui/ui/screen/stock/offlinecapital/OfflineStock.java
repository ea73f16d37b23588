package com.android.dazhihui.ui.screen.stock.offlinecapital;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.screen.stock.profit.OfflineCapitalStore;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.PriceFormatter;

import java.util.Locale;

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
    /** The previous close (day's profit), and as the views show it: the value held, the rate of the
     * profit and the row's colour (up, down or flat on the day). */
    public double closePrice;
    public String marketValue = "0.00";
    public String profitRate = "--";
    public int rowColor = FLAT_COLOR;
    private static final int UP_COLOR = 0xFFE83B3B, DOWN_COLOR = 0xFF21A957, FLAT_COLOR = 0xFF333333;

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
        this.costPrice = Functions.parseDouble(cost);
        refreshValues();
    }

    /** Reads one row of the 2955 answer to the holdings' codes (asked with mask 0x8081). */
    public void readFrom(PacketReader reader) {
        Stock2955Vo vo = new Stock2955Vo();
        vo.decode(reader, 107, 0x8081);
        double scale = Math.pow(10, vo.decLen);
        code = vo.code;
        name = vo.name;
        decimalCount = vo.decLen;
        closePrice = vo.zshou / scale;
        latestPrice = (vo.zx == 0 ? vo.zshou : vo.zx) / scale;
    }

    /** Takes the quote of the same stock and works out the values shown again. */
    public void updateQuote(OfflineStock quote) {
        latestPrice = quote.latestPrice;
        closePrice = quote.closePrice;
        decimalCount = quote.decimalCount;
        refreshValues();
    }

    /** The value held: at the latest price, or at the cost until a quote came. */
    private void refreshValues() {
        marketValue = String.format(Locale.US, "%.2f", (latestPrice > 0 ? latestPrice : costPrice) * amount);
        profitRate = latestPrice > 0 ? OfflineCapitalStore.formatProfitRate(this) : "--";
        rowColor = latestPrice > closePrice && closePrice > 0 ? UP_COLOR : latestPrice < closePrice ? DOWN_COLOR : FLAT_COLOR;
    }

    /** The profit held, (latest - cost) * amount, as text ("+46.00"). */
    public String getProfit() {
        return OfflineCapitalStore.formatProfit(this);
    }

    /** The latest price in the stock's decimals, "--" before a quote came. */
    public String getLatestPriceText() {
        return latestPrice > 0 ? PriceFormatter.format(latestPrice, decimalCount) : "--";
    }
}
