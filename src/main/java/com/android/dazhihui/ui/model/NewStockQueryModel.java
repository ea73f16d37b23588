/*
 * Holds eight string values, each with a plain getter and setter; nothing parses, validates or
 * links them, so every field, dates and prices included, stays as whatever text the caller stored.
 */
package com.android.dazhihui.ui.model;

public class NewStockQueryModel {

    public String getStockCode() {
        return stockCode;
    }

    /**
     * Setters accept null and overwrite unconditionally, so a later call replaces the earlier
     * value.
     */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getBeginPh() {
        return beginPh;
    }

    public void setBeginPh(String beginPh) {
        this.beginPh = beginPh;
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

    public String getZqPrice() {
        return zqPrice;
    }

    public void setZqPrice(String zqPrice) {
        this.zqPrice = zqPrice;
    }

    public String getZqNum() {
        return zqNum;
    }

    public void setZqNum(String zqNum) {
        this.zqNum = zqNum;
    }

    /**
     * Every field starts as null, so the getter for a value whose setter never ran returns null
     * rather than an empty string.
     */
    private String stockCode;
    private String stockName;
    private String finishDate;
    private String beginPh;
    private String phNum;
    private String zqDate;
    private String zqPrice;
    private String zqNum;
}
