package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.network.request.PacketReader;
import com.android.dazhihui.util.PriceFormatter;

/**
 * A self-selected stock as the self-stock tables keep it: name, code, market type, decimal
 * length, last close and latest price, margin (loan) and bulletin marks, the list it belongs to
 * (self type), volume and trade count, and whether it is pinned to the top.
 */
public class SelfStock {
    /** Up and down colours of the white look. */
    public static final int UP_WHITE = 0xFFFF2D2D;
    public static final int DOWN_WHITE = 0xFF00B05A;

    /** The day's high and low (filled by the quote answers). */
    public int up;
    public int down;
    public String name;
    public String code;
    private int type;
    private int decLen;
    public int closePrice;
    public int latestPrice;
    private boolean loan;
    private int bulletin;
    private int selfType;
    private int tradeVolumn;
    private int tradeNumbers;
    public boolean pingTop;

    public SelfStock() {
    }

    public SelfStock(String name, String code, int type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }

    public SelfStock(String name, String code, int type, int decLen, int closePrice,
            int latestPrice, boolean loan, int bulletin, int selfType, int tradeVolumn,
            int tradeNumbers, boolean pingTop) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.decLen = decLen;
        this.closePrice = closePrice;
        this.latestPrice = latestPrice;
        this.loan = loan;
        this.bulletin = bulletin;
        this.selfType = selfType;
        this.tradeVolumn = tradeVolumn;
        this.tradeNumbers = tradeNumbers;
        this.pingTop = pingTop;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDecLen() {
        return decLen;
    }

    public void setDecLen(int decLen) {
        this.decLen = decLen;
    }

    public int getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(int closePrice) {
        this.closePrice = closePrice;
    }

    public int getLatestPrice() {
        return latestPrice;
    }

    public void setLatestPrice(int latestPrice) {
        this.latestPrice = latestPrice;
    }

    public boolean isLoan() {
        return loan;
    }

    public void setLoan(boolean loan) {
        this.loan = loan;
    }

    public int getBulletin() {
        return bulletin;
    }

    public void setBulletin(int bulletin) {
        this.bulletin = bulletin;
    }

    public int getSelfType() {
        return selfType;
    }

    public void setSelfType(int selfType) {
        this.selfType = selfType;
    }

    public int getTradeVolumn() {
        return tradeVolumn;
    }

    public void setTradeVolumn(int tradeVolumn) {
        this.tradeVolumn = tradeVolumn;
    }

    public int getTradeNumbers() {
        return tradeNumbers;
    }

    public void setTradeNumbers(int tradeNumbers) {
        this.tradeNumbers = tradeNumbers;
    }

    public boolean getPingTop() {
        return pingTop;
    }

    public void setPingTop(boolean pingTop) {
        this.pingTop = pingTop;
    }

    public String getStockCode() {
        return code;
    }

    public String getStockName() {
        return name;
    }

    /**
     * Reads one 2955 row (list type and field mask of the answer) into this stock; false when the
     * packet ends before it.
     */
    public boolean decode(PacketReader reader, int type, int mask) {
        Stock2955Vo row = new Stock2955Vo();
        if (!row.decode(reader, type, mask)) {
            return false;
        }
        fill(row);
        return true;
    }

    /** Reads one 2990 row (field mask of the answer) into this stock. */
    public boolean decode(PacketReader reader, int mask) {
        Stock2990Vo row = new Stock2990Vo();
        if (!row.decode(reader, 0, mask)) {
            return false;
        }
        fill(row);
        return true;
    }

    private void fill(Stock2955Vo row) {
        this.code = row.code;
        this.name = row.name;
        this.decLen = row.decLen;
        this.type = row.type;
        this.closePrice = row.zshou;
        this.latestPrice = row.zx;
        this.up = row.zg;
        this.down = row.zd;
        this.loan = row.isLoanable;
        this.tradeVolumn = row.cjl;
    }

    /** The latest price as text ("--" without one). */
    public String getSelfLatestPrice() {
        return latestPrice == 0 ? "--" : PriceFormatter.formatPrice(latestPrice, decLen);
    }

    /** The change in percent against the previous close. */
    public String getSelfGrowthRate() {
        return PriceFormatter.formatPercent(latestPrice, closePrice);
    }

    /** The change against the previous close. */
    public String getSelfUpDown() {
        return PriceFormatter.formatChange(latestPrice, closePrice, decLen);
    }

    public String getUp() {
        return up == 0 ? "--" : PriceFormatter.formatPrice(up, decLen);
    }

    public String getDown() {
        return down == 0 ? "--" : PriceFormatter.formatPrice(down, decLen);
    }
}
