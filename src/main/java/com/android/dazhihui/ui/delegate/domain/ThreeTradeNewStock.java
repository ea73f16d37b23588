/*
 * Carries one stock's transfer parameters (code, name, price and quantity units and limits,
 * market, listing and delisting dates, trading unit, transfer status and type, subscription price)
 * and passes them between Android components as a Parcelable. The thirteen parameter strings are
 * written in writeToParcel and read back in the Parcel constructor in the same order, and CREATOR
 * is the entry point Android uses to rebuild an instance. The checked flag and the price and count
 * inputs are UI state that is never parceled.
 */
package com.android.dazhihui.ui.delegate.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 三板转让最新的接口请求 对应新的class
 */
public class ThreeTradeNewStock implements Parcelable {
    /**
     * The thirteen parameter fields start as empty strings, so their getters return "" rather than
     * null until a setter stores something else.
     */
    private String stockCode = ""; // 证券代码
    private String stockName = "";// 证券名称
    private String priceCap = ""; // 起报价单位
    private String priceLimit = "";// 最大价格限制
    private String purchaseCap = ""; // 起报量单位
    private String purchaseLimit = ""; // 最大数量限制
    private String market = "";// 市场代码
    private String issueDate = ""; // 上市日期
    private String endDate = ""; // 退市日期
    private String unit = "";// 交易单位
    private String transferStatus = "";// 转让状态
    private String transferType = "";// 转让方式
    private String purchasePrice = "";// 申购价格
    /**
     * Along with priceInput and countInput, this field is not written to the Parcel. After a round
     * trip isChecked is false and both inputs are null.
     */
    private boolean isChecked = false;
    private String priceInput;
    private String countInput;

    public void setPriceInput(String priceInput) {
        this.priceInput = priceInput;
    }

    public void setCountInput(String countInput) {
        this.countInput = countInput;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getPriceInput() {
        return priceInput;
    }

    public String getCountInput() {
        return countInput;
    }

    public boolean isChecked() {
        return isChecked;
    }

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

    public String getPriceCap() {
        return priceCap;
    }

    public void setPriceCap(String priceCap) {
        this.priceCap = priceCap;
    }

    public String getPriceLimit() {
        return priceLimit;
    }

    public void setPriceLimit(String priceLimit) {
        this.priceLimit = priceLimit;
    }

    public String getPurchaseCap() {
        return purchaseCap;
    }

    public void setPurchaseCap(String purchaseCap) {
        this.purchaseCap = purchaseCap;
    }

    public String getPurchaseLimit() {
        return purchaseLimit;
    }

    public void setPurchaseLimit(String purchaseLimit) {
        this.purchaseLimit = purchaseLimit;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(String transferStatus) {
        this.transferStatus = transferStatus;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Leaves every parceled field at its "" default; the inputs stay null.
     */
    public ThreeTradeNewStock() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Reordering, adding or
     * removing a field on one side only shifts every later value into the wrong field. A null
     * written there is read back as null, not "".
     */
    protected ThreeTradeNewStock(Parcel in) {
        this.stockCode = in.readString();
        this.stockName = in.readString();
        this.priceCap = in.readString();
        this.priceLimit = in.readString();
        this.purchaseCap = in.readString();
        this.purchaseLimit = in.readString();
        this.market = in.readString();
        this.issueDate = in.readString();
        this.unit = in.readString();
        this.transferStatus = in.readString();
        this.transferType = in.readString();
        this.purchasePrice = in.readString();
        this.endDate = in.readString();
    }

    /**
     * Write order: stockCode, stockName, priceCap, priceLimit, purchaseCap, purchaseLimit, market,
     * issueDate, unit, transferStatus, transferType, purchasePrice, endDate. endDate comes last
     * even though it is declared before unit, so any change must keep both methods matched. flags
     * is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stockCode);
        dest.writeString(this.stockName);
        dest.writeString(this.priceCap);
        dest.writeString(this.priceLimit);
        dest.writeString(this.purchaseCap);
        dest.writeString(this.purchaseLimit);
        dest.writeString(this.market);
        dest.writeString(this.issueDate);
        dest.writeString(this.unit);
        dest.writeString(this.transferStatus);
        dest.writeString(this.transferType);
        dest.writeString(this.purchasePrice);
        dest.writeString(this.endDate);
    }

    /**
     * Returns 0 because none of the content is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild instances, so it must stay public static
     * final and be named CREATOR.
     */
    public static final Creator<ThreeTradeNewStock> CREATOR = new Creator<ThreeTradeNewStock>() {
        @Override
        public ThreeTradeNewStock createFromParcel(Parcel source) {
            return new ThreeTradeNewStock(source);
        }

        @Override
        public ThreeTradeNewStock[] newArray(int size) {
            return new ThreeTradeNewStock[size];
        }
    };
}
