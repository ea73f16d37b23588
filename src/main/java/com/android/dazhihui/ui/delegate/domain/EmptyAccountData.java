/*
 * Holds one cleared-out position of a portfolio account as strings: stock identity, hold period,
 * profit figures and trade details. It can travel between Android components as a Parcelable.
 * writeToParcel writes the fifteen fields in a fixed order, and the Parcel constructor reads them
 * back in that same order; the order is the only link between the two sides. Ten fields have
 * getters and setters, but the five trade fields are private with no accessors, so only the Parcel
 * constructor assigns them.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 组合清仓账户数据
 *
 */
public class EmptyAccountData implements Parcelable{

    private String stockCode;  //: 证券代码
    private String stockName; //证券名称
    private String beginBuyDate;//首次买入日期
    private String emptyPosDate;//清仓日期
    private String holdPosDays;//持仓天数
    private String profitAndLoss;//盈亏
    private String profitAndLossScale;//盈亏比例
    private String tradeCost;//交易成本
    private String cumInput;//累计投入
    private String cumIncome;//累计收益

    /**
     * These five are written and read along with the others, so an object built with the
     * no-argument constructor carries them through a round trip as nulls.
     */
    private String tradeDate;//成交日期
    private String tradePrice;//成交价格
    private String tradeNum;//成交数量
    private String tradeVolume;//成交金额
    private String getProAndLoss;//交易盈亏

    public EmptyAccountData() {
    }

    /**
     * Protected, so code outside the package and subclasses rebuilds objects from a Parcel through
     * CREATOR. The reads must keep the exact order of writeToParcel, or each field takes a
     * neighbour's value.
     */
    protected EmptyAccountData(Parcel in) {
        stockCode = in.readString();
        stockName = in.readString();
        beginBuyDate = in.readString();
        emptyPosDate = in.readString();
        holdPosDays = in.readString();
        profitAndLoss = in.readString();
        profitAndLossScale = in.readString();
        tradeCost = in.readString();
        cumInput = in.readString();
        cumIncome = in.readString();
        tradeDate = in.readString();
        tradePrice = in.readString();
        tradeNum = in.readString();
        tradeVolume = in.readString();
        getProAndLoss = in.readString();
    }

    /**
     * Android looks up this public static field by name to unmarshal the class; newArray only
     * allocates a null-filled array of the given size.
     */
    public static final Creator<EmptyAccountData> CREATOR = new Creator<EmptyAccountData>() {
        @Override
        public EmptyAccountData createFromParcel(Parcel in) {
            return new EmptyAccountData(in);
        }

        @Override
        public EmptyAccountData[] newArray(int size) {
            return new EmptyAccountData[size];
        }
    };

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getBeginBuyDate() {
        return beginBuyDate;
    }

    public void setBeginBuyDate(String beginBuyDate) {
        this.beginBuyDate = beginBuyDate;
    }

    public String getEmptyPosDate() {
        return emptyPosDate;
    }

    public void setEmptyPosDate(String emptyPosDate) {
        this.emptyPosDate = emptyPosDate;
    }

    public String getHoldPosDays() {
        return holdPosDays;
    }

    public void setHoldPosDays(String holdPosDays) {
        this.holdPosDays = holdPosDays;
    }

    public String getProfitAndLoss() {
        return profitAndLoss;
    }

    public void setProfitAndLoss(String profitAndLoss) {
        this.profitAndLoss = profitAndLoss;
    }

    public String getProfitAndLossScale() {
        return profitAndLossScale;
    }

    public void setProfitAndLossScale(String profitAndLossScale) {
        this.profitAndLossScale = profitAndLossScale;
    }

    public String getTradeCost() {
        return tradeCost;
    }

    public void setTradeCost(String tradeCost) {
        this.tradeCost = tradeCost;
    }

    public String getCumInput() {
        return cumInput;
    }

    public void setCumInput(String cumInput) {
        this.cumInput = cumInput;
    }

    public String getCumIncome() {
        return cumIncome;
    }

    public void setCumIncome(String cumIncome) {
        this.cumIncome = cumIncome;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position. For
        // example, a sixteenth string written last must also be read last.
        dest.writeString(stockCode);
        dest.writeString(stockName);
        dest.writeString(beginBuyDate);
        dest.writeString(emptyPosDate);
        dest.writeString(holdPosDays);
        dest.writeString(profitAndLoss);
        dest.writeString(profitAndLossScale);
        dest.writeString(tradeCost);
        dest.writeString(cumInput);
        dest.writeString(cumIncome);
        dest.writeString(tradeDate);
        dest.writeString(tradePrice);
        dest.writeString(tradeNum);
        dest.writeString(tradeVolume);
        dest.writeString(getProAndLoss);
    }
}
