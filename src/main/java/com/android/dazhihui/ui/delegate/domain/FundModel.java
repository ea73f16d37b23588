package com.android.dazhihui.ui.delegate.domain;

/**
 * A fund plan row picked from a list (an auto-investment plan): the fund, its company, the plan's
 * contract number and date, and the row's "name:  value" lines for a dialog.
 */
public class FundModel {
    private String fundCode;
    private String fundName;
    private String fundCompanyCode;
    private String tradeCode;
    private String tradeDate;
    private String[] child;

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    public String getFundCompanyCode() {
        return fundCompanyCode;
    }

    public void setFundCompanyCode(String fundCompanyCode) {
        this.fundCompanyCode = fundCompanyCode;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String[] getChild() {
        return child;
    }

    public void setChild(String[] child) {
        this.child = child;
    }
}
