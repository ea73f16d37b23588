/*
 * Holds one warning's settings as plain fields with getters and setters. isWarningValid is the
 * only logic; it decides whether the item has a code and at least one condition switched on. The
 * float conditions start at -1, which means off, so a fresh item is not valid until a code and at
 * least one of those conditions are set.
 */
package com.android.dazhihui.ui.model.stock;

/**
 * A price warning the user set on a stock, as the warning server lists it: the prices and the
 * percentages that trigger it (a negative value means the condition is off), the decimals of the
 * stock's prices and the frequency of the reminder (VA).
 */
public class WarningItem {
    private String mWarningCode;
    private String mWarningName;
    /**
     * -1 marks the condition as off. Any value of 0 or above counts as on in isWarningValid, so 0
     * itself enables the condition.
     */
    private float mOverPrice = -1;
    private float mBelowPrice = -1;
    private float mDayIncrease = -1;
    private int mDayIncreaseNum;
    private float mDayFall = -1;
    private int mDayFallNum;
    private float mDayHandOver = -1;
    private int mDayHandOverNum;
    private int mDayLandMine;
    /**
     * Holds the decimals of the stock's prices; it plays no part in isWarningValid.
     */
    private int mDecimalNum;
    private float mfiveMinIncrease = -1;
    private float mfiveMinFall = -1;
    private int VA;

    /** A warning with at least one condition on. */
    public boolean isWarningValid() {
        // Requires a non-empty code and any of the seven float conditions at 0 or above. The count
        // fields, mDayLandMine, the decimals and VA do not count. Example: a code with every float
        // at -1 except mDayFall at 5 gives true. An empty code gives false whatever the conditions
        // are.
        return mWarningCode != null && mWarningCode.length() > 0
                && (mOverPrice >= 0 || mBelowPrice >= 0 || mDayIncrease >= 0 || mDayFall >= 0
                || mDayHandOver >= 0 || mfiveMinIncrease >= 0 || mfiveMinFall >= 0);
    }

    public String getmWarningCode() {
        return mWarningCode;
    }

    public void setmWarningCode(String code) {
        this.mWarningCode = code;
    }

    public String getmWarningName() {
        return mWarningName;
    }

    public void setmWarningName(String name) {
        this.mWarningName = name;
    }

    public float getmOverPrice() {
        return mOverPrice;
    }

    public void setmOverPrice(float price) {
        this.mOverPrice = price;
    }

    public float getmBelowPrice() {
        return mBelowPrice;
    }

    public void setmBelowPrice(float price) {
        this.mBelowPrice = price;
    }

    public float getmDayIncrease() {
        return mDayIncrease;
    }

    public void setmDayIncrease(float rate) {
        this.mDayIncrease = rate;
    }

    public int getmDayIncreaseNum() {
        return mDayIncreaseNum;
    }

    public void setmDayIncreaseNum(int num) {
        this.mDayIncreaseNum = num;
    }

    public float getmDayFall() {
        return mDayFall;
    }

    public void setmDayFall(float rate) {
        this.mDayFall = rate;
    }

    public int getmDayFallNum() {
        return mDayFallNum;
    }

    public void setmDayFallNum(int num) {
        this.mDayFallNum = num;
    }

    public float getmDayHandOver() {
        return mDayHandOver;
    }

    public void setmDayHandOver(float rate) {
        this.mDayHandOver = rate;
    }

    public int getmDayHandOverNum() {
        return mDayHandOverNum;
    }

    public void setmDayHandOverNum(int num) {
        this.mDayHandOverNum = num;
    }

    public int getmDayLandMine() {
        return mDayLandMine;
    }

    public void setmDayLandMine(int landMine) {
        this.mDayLandMine = landMine;
    }

    public int getmDecimalNum() {
        return mDecimalNum;
    }

    public void setmDecimalNum(int decimalNum) {
        this.mDecimalNum = decimalNum;
    }

    public float getMfiveMinIncrease() {
        return mfiveMinIncrease;
    }

    public void setMfiveMinIncrease(float rate) {
        this.mfiveMinIncrease = rate;
    }

    public float getMfiveMinFall() {
        return mfiveMinFall;
    }

    public void setMfiveMinFall(float rate) {
        this.mfiveMinFall = rate;
    }

    public int getVA() {
        return VA;
    }

    public void setVA(int va) {
        this.VA = va;
    }
}
