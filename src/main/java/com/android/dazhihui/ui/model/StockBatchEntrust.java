/*
 * Plain mutable holder for one batch subscription line, filled and read only through its getters
 * and setters. Nothing here checks or converts a value, so prices, amounts and limits stay as text
 * for the caller to parse and compare.
 */
package com.android.dazhihui.ui.model;

/**
 * One line of a batch (one-key) subscription: the security offered, its account type, the amount that can be
 * bought and the amount the user chose, and whether the line is ticked for sending.
 */
public class StockBatchEntrust {

    /**
     * Position of the line as the caller sets it; this class never assigns it, so it stays 0 until
     * setIndex is called.
     */
    private int index;
    private String type;
    private String name;
    private String code;
    private String price;
    private String accountType;
    private String avanum;
    private String num;
    /**
     * The limits are kept as text only; nothing here compares num with them or with avanum, so any
     * bound must be enforced by the caller.
     */
    private String upperLimit;
    private String lowerLimit;
    /**
     * Defaults to false, so a new line is unticked until setIschecked(true) is called.
     */
    private boolean ischecked;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAvanum() {
        return avanum;
    }

    public void setAvanum(String avanum) {
        this.avanum = avanum;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUpperLimit() {
        return upperLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }

    public String getLowerLimit() {
        return lowerLimit;
    }

    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public boolean ischecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
