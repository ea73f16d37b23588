package com.android.dazhihui.ui.delegate.domain;

import java.io.Serializable;

/**
 * 国债逆回购的一个品种: 名称, 代码, 期限的显示名, 年化利率和每十万 (深市每千) 元的收益.
 * The variety list builds it from the quote and hands it to the lending screen in the extras
 * ("stock").
 */
public class NationalDebtStock implements Serializable {
    private static final long serialVersionUID = 1L;

    public String stockName;
    public String stockCode;
    public String showName;
    public String annualRate;
    public String income10;

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getAnnualRate() {
        return annualRate;
    }

    public void setAnnualRate(String annualRate) {
        this.annualRate = annualRate;
    }

    public void setIncome10(String income10) {
        this.income10 = income10;
    }
}
