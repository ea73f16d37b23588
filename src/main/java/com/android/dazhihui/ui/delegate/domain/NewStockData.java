/*
 * Plain holder for one new-share subscription record: stock identity, subscription date, price and
 * quantity, allotment numbers, winning result, the amount due and the funds available, a tip text
 * and a trading-day flag. Every value, numeric ones included, is kept as a String with no parsing
 * or validation, and every field starts as null.
 */
package com.android.dazhihui.ui.delegate.domain;

public class NewStockData {

    /**
     * 股票代码
     */
    private String stockCode;

    /**
     * 证券名称
     */
    private String stockName;

    /**
     * 申购日期
     */
    private String buyTime;

    /**
     * 申购价格
     */
    private String buyPrice;

    /**
     * 申购数量
     */
    private String buyNum;

    /**
     * 配号时间
     */
    private String phTime;

    /**
     * 配号起始号码
     */
    private String phBegin;

    /**
     * 配号数量
     */
    private String phNum;

    /**
     * 中签日期
     */
    private String zqDate;

    /**
     * 中签数量
     */
    private String zqNum;

    /**
     * 需要缴款金额
     */
    private String needPay;

    /**
     * 可缴款资金
     */
    private String canUseMoney;

    /**
     * 新股申购提示
     */
    private String newStockTip;

    /**
     * isTradeDay:是否交易日
     */
    private String isTradeDay;

    /**
     * Like every getter here, returns the stored value as given, or null if its setter was never
     * called.
     */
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

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    /**
     * Price and quantity stay text, so callers must parse them before doing any arithmetic and
     * handle null or non-numeric input themselves.
     */
    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getPhTime() {
        return phTime;
    }

    public void setPhTime(String phTime) {
        this.phTime = phTime;
    }

    /**
     * The first allotted number and the allotment count are stored separately; nothing here
     * derives the later numbers from them.
     */
    public String getPhBegin() {
        return phBegin;
    }

    public void setPhBegin(String phBegin) {
        this.phBegin = phBegin;
    }

    public String getPhNum() {
        return phNum;
    }

    public void setPhNum(String phNum) {
        this.phNum = phNum;
    }

    public String getZqDate() {
        return zqDate;
    }

    public void setZqDate(String zqDate) {
        this.zqDate = zqDate;
    }

    public String getZqNum() {
        return zqNum;
    }

    public void setZqNum(String zqNum) {
        this.zqNum = zqNum;
    }

    /**
     * The amount due and the available funds are not compared or checked against each other in
     * this class.
     */
    public String getNeedPay() {
        return needPay;
    }

    public void setNeedPay(String needPay) {
        this.needPay = needPay;
    }

    public String getCanUseMoney() {
        return canUseMoney;
    }

    public void setCanUseMoney(String canUseMoney) {
        this.canUseMoney = canUseMoney;
    }

    public String getNewStockTip() {
        return newStockTip;
    }

    public void setNewStockTip(String newStockTip) {
        this.newStockTip = newStockTip;
    }

    /**
     * Returned as a String rather than a boolean, so callers decide which text means a trading
     * day.
     */
    public String getIsTradeDay() {
        return isTradeDay;
    }

    public void setIsTradeDay(String isTradeDay) {
        this.isTradeDay = isTradeDay;
    }
    
    
}
